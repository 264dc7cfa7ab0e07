/*
 * Tests GeoPoint and HeadCriteria. A GeoPoint is parsed from "lat,long", measured against another
 * point, encoded and decoded, and read through path-style statistics. HeadCriteria is loaded from
 * config and round-tripped through bytes at an offset. Its statistics, read schema, location
 * setter and read-only setStats are checked, including the exception message that names the
 * statistic.
 */
package dradadex.protocols.CT;

import static org.junit.Assert.*;

import dradadex.DradaDexConfig;
import dradadex.DradaDexStatsException;

import nu.xom.Element;

import org.junit.Test;

public class GeoPointTest
{
    @Test
    public void geoPointParsesMeasuresAndRoundTrips() throws Exception
    {
        GeoPoint a = new GeoPoint("0,0");
        GeoPoint b = new GeoPoint("0,1");
        // One degree of longitude at the equator is about 69.17 statute miles; the tolerance is
        // 0.1.
        assertEquals(69.17f, a.computeDistanceTo(b), 0.1f);
        assertEquals(0f, new GeoPoint("1.4,0").computeDistanceTo(new GeoPoint("1.4,0")), 0f);
        // 38.5 and -78.25 are exact binary fractions, so after encoding and decoding the text
        // matches exactly.
        GeoPoint c = new GeoPoint(new GeoPoint("38.5,-78.25").toByteArray(), 0);
        assertEquals("Latitude = [38.5], Longitude = [-78.25]", c.toString());
        assertEquals("-78.25", c.getStats("/GeoPoint/Longitude")[0].getValue());
        assertEquals(2, c.getStats("/*/*").length);
        assertEquals(0, c.getStats("/Other/Latitude").length);
        try {
            new GeoPoint("1,2,3");
            fail();
        } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void headCriteriaFromConfigurationAndBytes() throws Exception
    {
        DradaDexConfig config = new DradaDexConfig("dradadex.xml");
        HeadCriteria h = new HeadCriteria(config, "/Public/Protocols/CT/HeadCriteria/");
        // These values come from dradadex.xml under the given path.
        assertEquals(8, h.getAvailableMember());
        assertEquals(1000, h.getOfferBandwidth());
        assertEquals(90, h.getOfferAvailability());

        // Copying to offset 3 of a larger buffer checks that the byte constructor reads from its
        // offset. getSize is static, so every instance encodes to the same length.
        byte[] bytes = new byte[20];
        System.arraycopy(h.toByteArray(), 0, bytes, 3, HeadCriteria.getSize());
        HeadCriteria back = new HeadCriteria(bytes, 3);
        assertEquals(h.toString(), back.toString());
        assertEquals(0f, h.getLocation().computeDistanceTo(back.getLocation()), 0.01f);

        Element[] lat = back.getStats("/HeadCriteria/Location/Latitude");
        assertEquals(1, lat.length);
        assertEquals("Latitude", lat[0].getLocalName());
        assertEquals("38.03", lat[0].getValue());
        Element[] whole = back.getStats("/*");
        // The whole tree has four children under HeadCriteria, and the Location child has two of
        // its own.
        assertEquals(4, whole[0].getChildElements().size());
        assertEquals(2, whole[0].getFirstChildElement("Location").getChildElements().size());
        assertEquals(5, back.getReadSchema("/*").length);
        // setLocation replaces the point that the statistics report.
        back.setLocation(new GeoPoint("1.5,2.5"));
        assertEquals("1.5", back.getStats("/HeadCriteria/Location/Latitude")[0].getValue());

        try {
            // Statistics are read-only, and setStats fails with code 2.
            back.setStats("/HeadCriteria/AvailableMember", new Element("v"));
            fail();
        } catch (DradaDexStatsException e) {
            assertEquals(2, e.getCode());
        }
    }

    @Test
    public void leafStatisticsCarryTheirOwnNames() throws Exception
    {
        // Each schema element names its leaf in the "name" attribute, in Latitude, Longitude
        // order.
        Element[] schema = new GeoPoint("1,2").getReadSchema("/*");
        assertEquals("Latitude", schema[0].getAttributeValue("name"));
        assertEquals("Longitude", schema[1].getAttributeValue("name"));
        try {
            new HeadCriteria(new DradaDexConfig("dradadex.xml"), "/Public/Protocols/CT/HeadCriteria/")
                .setStats("/HeadCriteria/AvailableMember", new Element("v"));
            fail();
        } catch (DradaDexStatsException e) {
            // The message names the leaf statistic and the error code.
            assertEquals("Statistic AvailableMember: error 2", e.getMessage());
        }
    }
}
