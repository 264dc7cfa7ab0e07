package dradadex.protocols.CT;

import dradadex.DradaDexStatsException;
import dradadex.I_Stats;
import dradadex.statistics.SimpleStats;
import dradadex.statistics.StatsProcessor;
import dradadex.util.ByteArrayUtility;
import dradadex.util.XmlUtil;

import nu.xom.Element;

/**
 * This class is used for discover system for storing the geographic location
 * of the node.
 */
public class GeoPoint implements I_Stats
{ 
    /**
     * Statistics processor.
     */
    private StatsProcessor statsPro;
    /**
     * Statistics name (default name: GeoPoint).
     */ 
    private String statisticsName = "GeoPoint";

    /**
     * Latitude.
     */
    private float latitude;

    /**
     * Longitude.
     */
    private float longitude;

    /**
     * The radius of earth in miles.
     */
    private static final float EarthRadiusInMile = 3963.0f;
    
    /**
     * Number of bytes of the serialized form (two floats).
     */
    public static final int ADDRESS_ARRAY_SIZE = 8;
    
    /**
     * Create a <code>GeoPoint</code> with a given latitude and longitude.  
     *
     * @param lat The latitude.
     * @param lon The longitude.
     */
    public GeoPoint(float lat, float lon)
    {
        init(lat, lon);
    }
    
    /**
     * Copies only the coordinates. The copy builds its own statistics processor, and its
     * statistics name starts again at the default "GeoPoint".
     */
    public GeoPoint(GeoPoint gp)
    {
        init(gp.latitude, gp.longitude);
    }
    
    /**
     * Create a new <code>GeoPoint</code> based on the 
     * passed string. The string must be of the format,
     * "num,num" as in "38.12353,-78.45344"
     *
     * @param gpString String representing a GeoPoint.
     */
    public GeoPoint(String gpString)
    {
        // Splits at the first comma: "38.1,-78.4" gives latitude 38.1 and longitude -78.4.
        // Everything after the first comma goes into one parse, so "1,2,3" is rejected.
        try
        {
            init(Float.parseFloat(gpString.substring(0, gpString.indexOf(','))),
                 Float.parseFloat(gpString.substring(gpString.indexOf(',') + 1, gpString.length())) );
        }        
        catch (Exception e)
        {
            // Any failure is reported as this exception and the cause is dropped. Failures include
            // a null string, a missing comma (indexOf gives -1, so substring throws) and
            // non-numeric text.
            throw new IllegalArgumentException("String did not match regular " +
            "expression of a coordinate. \"\\d+,\\d+\"");
        }
    }
    
    /**
     * Create a new <code>GeoPoint</code> from the bytes in <code>array</code>
     * starting at <code>offset</code>.
     *
     * @param array The byte array that will be read.
     * @param offset The index in <code>array</code> from which to start reading
     */
    public GeoPoint(byte[] array, int offset)
    {
        // Reads eight bytes: latitude at offset and longitude at offset+4, the same layout
        // toByteArray writes. The array must hold at least offset+8 bytes.
        init(ByteArrayUtility.toFloat(array,offset),
             ByteArrayUtility.toFloat(array,offset+4));
    }
    
    /**
     * Every constructor ends here, so the statistics structure is built for each new point after
     * both coordinates are set.
     */
    private void init(float lat, float lon)
    {
        latitude  = lat;
        longitude = lon;
        
        InitStatisticsStructure();
    }
    
    /**
     * Returns the distance from this <code>GeoPoint</code> to 
     * the passed <code>GeoPoint</code>.
     *
     * @param gp The <code>GeoPoint</code> to which distance will be computed.
     * @return Distance between two <code>GeoPoint</code>'s.
     */
    public float computeDistanceTo(GeoPoint gp)
    {
        // Spherical law of cosines on degrees converted to radians, scaled by the earth radius, so
        // the result is in miles. Example: two points on the equator one degree of longitude apart
        // give acos(cos 1°) ≈ 0.01745 rad, and 0.01745 times 3963 ≈ 69.2 miles. Rounding can put
        // the cosine of two nearly equal points above 1, so it is held at 1.
        float distance = (float) ( EarthRadiusInMile *
            Math.acos( Math.min( 1, Math.sin(Math.toRadians(this.latitude)) *
                       Math.sin(Math.toRadians(gp.latitude)) +           
                       Math.cos(Math.toRadians(this.latitude)) *
                       Math.cos(Math.toRadians(gp.latitude)) *
                       Math.cos(Math.toRadians(gp.longitude)-
                                Math.toRadians(this.longitude)) )
            ));

        return distance;
    }
    
    /**
     * Returns a byte array representing this <code>GeoPoint</code>.
     *
     * @return A byte array representing this <code>GeoPoint</code>.
     */
    public byte[] toByteArray()
    {
        // Fixed 8-byte layout: latitude then longitude, four bytes each. It must stay in step with
        // ADDRESS_ARRAY_SIZE and the byte-array constructor.
        byte[] array = new byte[ADDRESS_ARRAY_SIZE];
        System.arraycopy(ByteArrayUtility.toByteArray(this.latitude ), 0, array, 0, 4);
        System.arraycopy(ByteArrayUtility.toByteArray(this.longitude), 0, array, 4, 4);
        return array;
    }
    
    /**
     * Returns the size(number of bytes) of this <code>GeoPoint</code>.
     *
     * @return The size(number of bytes) of this <code>GeoPoint</code>.
     */
    public int getSize()
    {
        // Constant whatever the coordinates are, since both are always encoded as four-byte
        // floats.
        return ADDRESS_ARRAY_SIZE;
    }

    /**
     * Returns a string describing in a human readable way 
     * this <code>GeoPoint</code>.
     *
     * @return The string describing this <code>GeoPoint</code>.
     */
    public String toString()
    {
        return "Latitude = [" + this.latitude + "], " +
               "Longitude = [" + this.longitude + "]";
    }
    
    /**
     * Initializing statistics structure.
     */
    private void InitStatisticsStructure()
    {
        // Each point has exactly one Latitude leaf and one Longitude leaf (minimum and maximum
        // occurrence 1). Both are read-only.
        statsPro = new StatsProcessor(this, true, true);

        // add child nodes
    	statsPro.addStatsElement("Latitude", new Latitude(), 
           			                  1 /*minimal occur times*/, 
           			                  1 /*maximal occur times*/);
        
    	statsPro.addStatsElement("Longitude", new Longitude(), 
           			                  1 /*minimal occur times*/, 
           			                  1 /*maximal occur times*/);
    }
    
    /**
     * Gets the statistics for this object based on
     * the given xpath. See the StatsProcessor.
     *  
     * @param xPath The desired XPath
     *
     * @return The <code>Element</code> array 
     *         that contains the whole XML statistics returned
     *         according to the specified xpath.
     *         
     * @throws DradaDexStatsException If the node
     *                                 cannot be read.
     */
    public Element[] getStats(String xPath) throws DradaDexStatsException
	{
    	return statsPro.getStatsResult(xPath);
	}
	
    /*
     * Sets the value of a particular statistic.
     *
     * @param xPath The desired XPath to field of interest
     * @param newValue The new value to which it should be set
     *
     * @return The <code>Element</code> array 
     *         that contains the whole XML statistics returned
     *         according to the specified xpath.
     * 
     * @throws DradaDexStatsException If the node
     *                                 cannot be read or
     *                                 set.
     */
    public Element[] setStats(String xPath, Element newValue) throws DradaDexStatsException
	{
    	return statsPro.setStatsResult(xPath,newValue);
	}
    
    /**
     * Returns the description of statistics for reading
     * based on given xpath. See the StatsProcessor.
     *  
     * @param xPath The desired XPath
     * @return The <code>Element</code> array 
     *         that contains the whole XML schema for reading returned
     *         according to the specified xpath.
     * 
     * @throws DradaDexStatsException If the xpath
     *                                 cannot be read.
     */
    public Element[] getReadSchema(String xPath) throws DradaDexStatsException
	{
    	return statsPro.getReadSchemaResult(xPath);
	}
    
    /**
     * Returns the description of statistics for writing
     * based on given xpath. See the StatsProcessor.
     * 
     * @param xPath The desired XPath
     * @return The <code>Element</code> array 
     *         that contains the whole XML schema for writing returned
     *         according to the specified xpath.
     * 
     * @throws DradaDexStatsException If the xpath
     *                                 cannot be read or 
     *                                 set.
     */
    public Element[] getWriteSchema(String xPath) throws DradaDexStatsException
	{
    	return statsPro.getWriteSchemaResult(xPath);
	}
	
    /**
     * Gets the statistics name of this object
     *
     * @return The statistics name of this object
     */
    public String getStatsName()
	{
    	return statisticsName;
	}
	
    /**
     * Sets the statistics name of this object
     *
     * @param name The desired object name
     */
    public void setStatsName(String name)
	{
    	statisticsName = name;
	}  

    /**
     * Inner class of leaf node of Latitude.
     */
    class Latitude extends SimpleStats
    {
        /**
         * Gets statistics value.
         *
         * @return Latitude.
         */
        protected String getStats()
        {
            // Reads the enclosing point's field at query time rather than a value captured when
            // the leaf was made.
            return "" + latitude;
        }

        /**
         * This function is not supported.
         */
        protected String setStats(String xPath) throws DradaDexStatsException
        {
            // Writes are always rejected; coordinates are set only through a constructor.
            throw new DradaDexStatsException(statisticsName, 2);
        }

        /**
         * Returns read-only schema for this statistics element
         */
        public Element[] getReadSchema(String xPath) throws DradaDexStatsException
        {
            return XmlUtil.createSchemaElement(statisticsName, "xsd:String", null, null);
        }
    }

    /**
     * Inner class of leaf node of Longitude.
     */
    class Longitude extends SimpleStats
    {
        /**
         * Gets statistics value.
         *
         * @return Longitude.
         */
        protected String getStats()
        {
            return "" + longitude;
        }

        /**
         * This function is not supported.
         */
        protected String setStats(String xPath) throws DradaDexStatsException
        {
            throw new DradaDexStatsException(statisticsName, 2);
        }

        /**
         * Returns read-only schema for this statistics element
         */
        public Element[] getReadSchema(String xPath) throws DradaDexStatsException
        {
            return XmlUtil.createSchemaElement(statisticsName, "xsd:String", null, null);
        }
    }
}
