/*
 * Tests HeadCache, which holds HeadRecords under HeadKeys minted for interface addresses and
 * registered in a shared AddressRepository. The tests cover minting one key per address, updates
 * that keep an earlier result, and eviction when the cache is full. They also cover statistics
 * carrying distances from "here", clearing records while repository entries stay, and reloading
 * head addresses from a properties file.
 */
package dradadex.protocols.CT;

import static org.junit.Assert.*;

import dradadex.DradaDexFatalRuntimeException;
import dradadex.I_InterfaceAddress;
import dradadex.adapters.UnicastAdapter;
import dradadex.address.repository.AddressRepository;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;

import nu.xom.Element;

import org.junit.Test;

public class HeadCacheTest
{
    static final UnicastAdapter adapter = new UnicastAdapter("realm", "udp", "if0");
    /**
     * Each test gets a fresh repository and node. Only the adapter is shared.
     */
    final AddressRepository repository = new AddressRepository(adapter);
    final CT_Node node = new CT_Node();
    /**
     * Cache distances are measured from this point at 0,0.
     */
    final GeoPoint here = new GeoPoint("0,0");

    static I_InterfaceAddress address(int port)
    {
        return adapter.createInterfaceAddress("127.0.0.1:" + port + "/realm/udp/if0");
    }

    HeadCache cache(int size, String file)
    {
        return new HeadCache(size, file, here, adapter, repository, node);
    }

    /** A record for the head at port with the given timestamp and available members (-1: no criteria) */
    HeadRecord record(HeadCache cache, int port, long time, int members)
    {
        // The criteria place a head at 0,1, one degree from here, so its distance is about 69. A
        // negative members value gives no criteria at all.
        HeadCriteria criteria = members < 0 ? null : new HeadCriteria(members, new GeoPoint("0,1"), 10, (byte) 1);
        return cache.getHeadRecordForEntry(new HeadEntry(address(port), new OptionEntry(time, (byte) 0, criteria)));
    }

    @Test
    public void headKeysAreMintedOncePerAddress()
    {
        HeadCache cache = cache(5, "");
        cache.addHeadRecordFromAddress(address(1));
        cache.addHeadRecordFromAddress(address(2));
        // Adding port 1 again reuses its record and key, so there are only two records, and port 1
        // maps to a single key.
        cache.addHeadRecordFromAddress(address(1));
        assertEquals(2, cache.getAllRecordsArray().length);
        assertEquals(Arrays.asList(new HeadKey("1@HeadKey")), Arrays.asList(repository.getKeys(address(1))));
        assertNotNull(cache.getRecord(new HeadKey("2@HeadKey")));
        try {
            // A multicast interface address is refused with a fatal exception.
            cache.addHeadRecordFromAddress(adapter.createInterfaceAddress("239.255.0.1:5000/realm/udp/if0"));
            fail();
        } catch (DradaDexFatalRuntimeException expected) { }
    }

    @Test
    public void updateKeepsTheEarlierResult()
    {
        HeadCache cache = cache(5, "");
        cache.addHeadRecordFromAddress(address(1));
        // The update brings timestamp 77 and criteria; the stored record takes the new timestamp,
        // but its result stays 1 from the earlier record.
        HeadRecord update = record(cache, 1, 77, 3);
        cache.updateHeadRecord(update);
        HeadRecord stored = cache.getRecord(update.getHeadKey());
        assertEquals(1, stored.getOption().getResult());
        assertEquals(77, stored.getOption().getTimestamp());
        assertTrue(stored.isValid());
    }

    @Test
    public void fullCacheEvictsByGoodness()
    {
        HeadCache cache = cache(3, "");
        // Capacity 3 trace: ports 1, 2 and 3 fill the cache. Port 4 evicts port 2, and port 5
        // evicts port 1, leaving 3, 4 and 5.
        cache.updateHeadRecord(record(cache, 1, 10, 2));
        cache.updateHeadRecord(record(cache, 2, 20, 0));
        cache.updateHeadRecord(record(cache, 3, 30, 0));
        // a bad record evicts the oldest bad one
        cache.updateHeadRecord(record(cache, 4, 40, -1));
        assertNull(cache.getRecord(new HeadKey("2@HeadKey")));
        // a good record evicts the oldest of all
        cache.updateHeadRecord(record(cache, 5, 50, 4));
        assertNull(cache.getRecord(new HeadKey("1@HeadKey")));
        assertEquals(3, cache.getAllRecordsArray().length);

        // Port 4, without criteria, is left out. The rest come newest timestamp first (50, then
        // 30), and the argument caps the count, so 1 gives a single record.
        HeadRecord[] good = cache.getGoodRecordsArray(5);
        assertEquals(2, good.length);
        assertEquals(new HeadKey("5@HeadKey"), good[0].getHeadKey());
        assertEquals(new HeadKey("3@HeadKey"), good[1].getHeadKey());
        assertEquals(1, cache.getGoodRecordsArray(1).length);

        // with no bad record, a bad one evicts the oldest
        HeadCache allGood = cache(1, "");
        allGood.updateHeadRecord(record(allGood, 6, 10, 1));
        allGood.updateHeadRecord(record(allGood, 7, 20, 0));
        assertEquals(repository.getKeys(address(7))[0], allGood.getAllRecordsArray()[0].getHeadKey());
    }

    @Test
    public void clearingRecordsAndStatistics() throws Exception
    {
        HeadCache cache = cache(5, "");
        cache.updateHeadRecord(record(cache, 1, 10, 2));
        cache.updateHeadRecord(record(cache, 2, 20, -1));
        cache.updateHeadRecord(record(cache, 3, 30, 1));

        // One Head element per record. The two records with criteria report a distance of about
        // 69, and the one without criteria reports none.
        Element[] heads = cache.getStats("/HeadCache/Head");
        assertEquals(3, heads.length);
        int withDistance = 0;
        for (int i = 0; i < heads.length; i++)
            if (heads[i].getValue().contains("Distance = [69.")) withDistance++;
        assertEquals(2, withDistance);

        // clearDeadHead(15) drops port 1, timestamp 10, and keeps ports 2 and 3 at 20 and 30. It
        // also removes port 1's repository entry.
        cache.clearDeadHead(15);
        assertNull(cache.getRecord(new HeadKey("1@HeadKey")));
        assertNull(repository.getEntry(new HeadKey("1@HeadKey")));
        assertEquals(2, cache.getStats("/*/Head").length);

        // With node.myHeadKey set to port 2's key, clearRecord removes that record, but its
        // repository entry remains.
        node.myHeadKey = cache.getRecord(new HeadKey("2@HeadKey")).getHeadKey();
        cache.clearRecord(node.myHeadKey);
        assertNull(cache.getRecord(node.myHeadKey));
        assertNotNull(repository.getEntry(node.myHeadKey));

        // clearAllRecord empties the records and the statistics, but repository entries remain.
        cache.clearAllRecord();
        assertEquals(0, cache.getAllRecordsArray().length);
        assertEquals(0, cache.getStats("/*/Head").length);
        assertNotNull(repository.getEntry(new HeadKey("3@HeadKey")));
    }

    @Test
    public void reloadReadsHeadsUpToTheFirstGap() throws Exception
    {
        File file = File.createTempFile("heads", ".properties");
        FileWriter writer = new FileWriter(file);
        // The file has an unparsable Head1 line and no Head5. With capacity 4, the reload keeps
        // exactly ports 1, 2 and 3, as the set comparison checks.
        writer.write("Head0=" + address(1) + "\nHead1=not an address\nHead2=" + address(2)
            + "\nHead3=" + address(3) + "\nHead4=" + address(4) + "\nHead6=" + address(6) + "\n");
        writer.close();

        HeadCache cache = cache(4, file.getPath());
        cache.reloadFromFile();
        HashSet keys = new HashSet();
        HeadRecord[] records = cache.getAllRecordsArray();
        for (int i = 0; i < records.length; i++) keys.add(records[i].getHeadKey());
        assertEquals(new HashSet(Arrays.asList(new HeadKey("1@HeadKey"), new HeadKey("2@HeadKey"),
            new HeadKey("3@HeadKey"))), keys);

        file.delete();
        // Reloading from a missing file clears the cache, and saveCache then writes the file anew.
        cache.reloadFromFile();
        assertEquals(0, cache.getAllRecordsArray().length);
        assertEquals(0, cache.getStats("/*/Head").length);
        cache.saveCache();
        assertTrue(file.exists());
        file.delete();
    }
}
