package dradadex.protocols.CT;

import dradadex.DradaDexFatalRuntimeException;
import dradadex.DradaDexStatsException;
import dradadex.DradaDexWarningRuntimeException;
import dradadex.I_InterfaceAddress;
import dradadex.I_Stats;
import dradadex.I_UnderlayAddress;
import dradadex.I_UnicastAdapter;
import dradadex.address.repository.AddressListAddressEntry;
import dradadex.address.repository.I_AddressRepository;
import dradadex.statistics.SimpleStats;
import dradadex.statistics.StatsProcessor;
import dradadex.util.XmlUtil;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import nu.xom.Element;

/**
 * This class holds the cache of heads.
 */
public class HeadCache implements I_Stats
{
	protected String PROPERTY_PROTO_PREFIX = "/Public/CT/";
	
	/**
	 * The table for head record for internal management.
	 */
	private Hashtable<HeadKey,HeadRecord> head_table;
	
	/**
	 * The parameter from configuration file, 
	 * which is the size of head cache
	 */
	private int cacheSize;
	
	/**
	 * The last HeadKey assigned to head cache.
	 */
	private int lastAssignedKey;
	
	/**
	 * The filename that stores head cache.
	 */
	private String cacheFilename;
	
	/**
	 * The UnicastAdapter that this HeadCache uses.
	 */
	private I_UnicastAdapter adapter;
	
	/**
	 * The repository used in head cache.
	 */
	private I_AddressRepository repository;
	
	/**
	 * The parent who create this head cache.
	 */
	private CT_Node parent;
	
	/**
	 * Statistics processor.
	 */
	private StatsProcessor statsPro;
	
	/**
	 * the proper location of this node.
	 */
	private GeoPoint location;
	
	/**
	 * Random number generator.
	 */
	private Random rand;
	
	/**
     * Statistics name (default name: HeadCache).
     */ 
    private String statisticsName = "HeadCache";

	/**
	 * Constructor method.
	 * 
	 * @param size is the size of this head cache.
	 * @param cache_filename is the name of file that stores the head cache.
	 * @param location is the current node's location.
	 * @param adapter is the UnicastAdapter that this head cache uses.
	 * @param repository is the UnderlayAddressRepository that this head 
	 *        cache uses.
	 * @param parent is the parent CTProtocol use this object. It is used to prevent the real head 
	 * 		  address to be deleted.
	 */
	public HeadCache(int size, String cache_filename, GeoPoint location,
					 I_UnicastAdapter adapter, I_AddressRepository repository,
					 CT_Node parent)
	{
		// The cache starts empty; call reloadFromFile to load heads from cacheFilename.
		this.cacheSize      = size;
		this.cacheFilename  = cache_filename;
		this.adapter        = adapter;
		this.repository     = repository;
		this.parent         = parent;
		
		head_table = new Hashtable<HeadKey,HeadRecord>();
		
		this.location       = location;
		
		this.rand           = new Random();
		
		// Keys are minted by pre-incrementing this counter, so the first new head gets
		// "1@HeadKey".
		lastAssignedKey = 0;
		
		InitStatisticsStructure();
	}
	
	/**
	 * Reload this head cache from the file specified in the configure file.
	 */
	public void reloadFromFile()
	{		
		// The table and its statistics are cleared before any file check, so a missing file or an
		// empty file name leaves the cache empty.
		clearAllRecord();
		
		// An empty file name turns persistence off.
		if (cacheFilename.equals("")) return;
		
		// open cache file
		FileInputStream cacheFileInputStream = null;
		try 
		{
			cacheFileInputStream = new FileInputStream(cacheFilename);
		}
		catch (FileNotFoundException fnfe) 
		{
			// A missing file is not an error; the cache simply stays empty.
			System.out.println("Head cache: Head cache file " + cacheFilename
							   + " not found; it will be be created");
			return;
		}
		
		Properties properties = new Properties();
		try (FileInputStream in = cacheFileInputStream) {
			properties.load(in);
		}
		catch (IOException ioe) 
		{
			// An unreadable file is only a warning, while a failure to create the file in
			// saveCache is fatal.
			throw new DradaDexWarningRuntimeException("Head cache: Could not load head cache file "
					+ cacheFilename, ioe);
		}
		
		// Entries are read as Head0, Head1, and so on. Reading stops at the first missing index or
		// at cacheSize. Example: with Head0, Head1 and Head3 present, only two heads load.
		for (int i = 0; i < cacheSize; ++i) 
		{
			String headString = properties.getProperty("Head" + i);
			if (headString == null) break;
			
			// Addresses the adapter cannot parse come back null and are skipped without ending the
			// loop.
			I_InterfaceAddress headAddress = adapter.createInterfaceAddress(headString);
			if (headAddress != null)
				addHeadRecordFromAddress(headAddress);
		}
	}	
	
	/**
	 * Create and add HeadRecord based on given head address.
	 * 
	 * @param headAddress is the address of the head.
	 */
	public void addHeadRecordFromAddress(I_InterfaceAddress headAddress)
	{
		// The record goes through updateHeadRecord, so an address that is already cached updates
		// its existing record instead of adding a second one.
		HeadKey key = getHeadKey(headAddress);
		HeadRecord record = new HeadRecord(key, new OptionEntry(this.adapter.getCurrentTime(), (byte)1, null));
		updateHeadRecord(record);
	}
	
	/**
	 * Get the mapped HeadKey for given head address.
	 * 
	 * @param headAddress is the address of the head.
	 * 
	 * @return the mapped HeadKey.
	 */
	private HeadKey getHeadKey(I_InterfaceAddress headAddress)
	{
		// Heads must be identified by a unicast underlay address. A multicast one is a fatal
		// error, raised before the repository is touched.
		if (headAddress.getSubstrateAddress().getAddressClass().equals(I_UnderlayAddress.AddressClass.Multicast))
			throw new DradaDexFatalRuntimeException("Cannot use multicast address to identify a head");
		
		// Lookup and insertion run under the repository's lock. Two threads locking the same
		// repository therefore cannot mint two keys for one address.
		synchronized(repository)
		{
			Object[] keys = repository.getKeys(headAddress);
			
			for (int i = 0; i < keys.length; i++)
			{
				// The repository may map an address to keys of other types; the first HeadKey
				// found is reused.
				if (keys[i] instanceof HeadKey)
					return (HeadKey)keys[i];
			}
			
			// Keys are never reused, because clearing a record does not roll the counter back.
			HeadKey key = new HeadKey(++lastAssignedKey + "@HeadKey");
			AddressListAddressEntry entry = new AddressListAddressEntry(headAddress, Long.valueOf(this.adapter.getCurrentTime()));
			repository.putEntry(key, entry);
			return key;
		}
		
	}
	
	/**
	 * Get the HeadRecord based on the given HeadEntry.
	 * 
	 * @param entry is the given HeadEntry.
	 * 
	 * @return record is the corresponding HeadRecord.
	 */
	public HeadRecord getHeadRecordForEntry(HeadEntry entry)
	{
		// Looking up the key also registers a new address in the repository. The record is not put
		// into the cache; pass it to updateHeadRecord for that.
		HeadKey key = getHeadKey(entry.getAddress());
		return new HeadRecord(key, entry.getOption());
	}
	
	/**
	 * Update given head record to this this cache. If the record exists as a 
	 * key, this function updates the record. Otherwise, it create new record
	 * using the given record and put it into this cache.
	 * 
	 * @param headRecord is the given head record.
	 */
	public void updateHeadRecord(HeadRecord headRecord)
	{
		// A null record, or a record without a key, is ignored.
		if (headRecord == null || (headRecord != null && headRecord.getHeadKey() == null)) return;
		
		HeadRecord foundRecord = head_table.get(headRecord.getHeadKey());
		
		if (foundRecord == null)
		{
			addHeadRecord(headRecord);
		}
		else
		{
			// The stored result is carried into the incoming option before that option replaces
			// the old one, so an update keeps the earlier result. This must run before
			// updateOption.
			if (foundRecord.getOption() != null && headRecord.getOption() != null)
				headRecord.getOption().setResult(foundRecord.getOption().getResult());
			foundRecord.updateOption(headRecord.getOption());
		}
	}
	
	/**
	 * Put given head record into this cache.
	 * 
	 * @param headRecord is the head record that needs to be put into this 
	 * 		  cache.
	 */
	private void addHeadRecord(HeadRecord headRecord)
	{
		if (headRecord == null || (headRecord != null && headRecord.getHeadKey() == null)) return;
		
		// When the cache is full, a good incoming record (valid, with available members) evicts
		// the oldest record of any kind. Any other incoming record first tries to evict the oldest
		// bad one.
		if (head_table.size() >= cacheSize)
		{
			if (headRecord.isValid() && headRecord.getOption().getCriteria().getAvailableMember() > 0)
				deleteOldestRecord();
			else
				deleteOldestBadRecord();
			
			// If no bad record existed, the oldest record is evicted anyway, so a positive
			// cacheSize always leaves room for the new record.
			if (head_table.size() >= cacheSize)
				deleteOldestRecord();
		}
		if (head_table.size() < cacheSize)
		{
			head_table.put(headRecord.getHeadKey(), headRecord);
			// Each stored record gets its own "Head" stats element, which clearRecord later
			// removes by key through HeadCacheInfoElement.equals.
			if (statsPro != null)
				statsPro.addStatsElement("Head", new HeadCacheInfoElement(headRecord), 0 , -1);
		}
		
	}
	
	/**
	 * Delete the oldest record in head cache.
	 */
	private void deleteOldestRecord()
	{
		// A record with a null option is picked over any timestamped one; otherwise the smallest
		// timestamp wins. The table must not be empty, since the chosen record is dereferenced.
		HeadRecord oldestRecord = null;
		for (Enumeration e = head_table.elements(); e.hasMoreElements();) 
		{
            HeadRecord record = (HeadRecord)e.nextElement();
            if (oldestRecord == null)
            {
            	oldestRecord = record;
            	continue;
            }
            if (record.getOption() == null)
            {
            	oldestRecord = record;
            	continue;
            }
            if (oldestRecord.getOption() != null && oldestRecord.getOption().getTimestamp() > record.getOption().getTimestamp())
            	oldestRecord = record;
        }
		clearRecord(oldestRecord.getHeadKey());
	}
	
	/**
	 * Delete the oldest bad record in cache, if there is one.
	 */
	private void deleteOldestBadRecord()
	{
		HeadRecord oldestRecord = null;
		for (Enumeration e = head_table.elements(); e.hasMoreElements();) 
		{
            HeadRecord record = (HeadRecord)e.nextElement();
            // Good records (valid, with available members) are never candidates; only invalid
            // records or those with zero or fewer available members are.
            if (record.isValid() && record.getOption().getCriteria().getAvailableMember() > 0)
            	continue;
            
            if (oldestRecord == null)
            {
            	oldestRecord = record;
            	continue;
            }
            if (record.getOption() == null)
            {
            	oldestRecord = record;
            	continue;
            }
            if (oldestRecord.getOption() != null && oldestRecord.getOption().getTimestamp() > record.getOption().getTimestamp())
            	oldestRecord = record;
        }
		
		// With no bad record nothing is removed, and addHeadRecord falls back to
		// deleteOldestRecord.
		if (oldestRecord != null)
			clearRecord(oldestRecord.getHeadKey());
	}
	
	/**
	 * Delete "dead" head record in head cache.
	 * 
	 * @param deadline is a timestamp before which a head will be considered to be
	 * 		  dead.
	 */
	public void clearDeadHead(long deadline)
	{
		// Works on a snapshot array, so removing records does not disturb iteration over the
		// table. Records with a null option are never cleared here.
		HeadRecord[] headList = getAllRecordsArray();
		for (int i = 0; i < headList.length; i ++)
		{
			if (headList[i].getOption() != null && headList[i].getOption().getTimestamp() < deadline)
				clearRecord(headList[i].getHeadKey());
		}
	}

	/**
	 * Remove the record for the given key.
	 * 
	 * @param key is the given key.
	 */
	public void clearRecord(HeadKey key)
	{
		head_table.remove(key);
		// The node's own head key keeps its repository entry. The comparison is by reference, so
		// only that exact key object is protected.
		if (key != parent.myHeadKey)
			repository.removeEntry(key);
		if (statsPro != null)
			statsPro.removeStatsElement(key);
	}
	
	/**
	 * Clear all records.
	 */
	public void clearAllRecord()
	{
		// Unlike clearRecord, this leaves repository entries in place.
		head_table.clear();
		if (statsPro != null)
			statsPro.removeAllStatsElement();
	}
	
	/**
	 * Get HeadRecord with the given key.
	 * @return is the record mapped to given key.
	 */
	public HeadRecord getRecord(HeadKey key)
	{
		return head_table.get(key);
	}
	
	/**
	 * Return a vector that contains all HeadRecord in the cache. The HeadRecord
	 * is added to the vector in a random sequence.
	 * 
	 * @return list that holds all the HeadRecords.
	 */
	public Vector getAllRecords()
	{
		// Each record after the first is inserted at a random index, so callers can get a
		// different order on each call.
		Vector list = new Vector();
		
		for (Enumeration e = head_table.elements(); e.hasMoreElements();) 
		{
            HeadRecord record = (HeadRecord)e.nextElement();
            if (list.size() == 0)
            {
            	list.add(record);
            }
            else
            {
            	// insert at a random position
        		list.add(rand.nextInt(list.size()), record);
            }
        }		
		
		return list;
	}
	
	/**
	 * Return all the HeadRecords in current cache in the form of HeadRecord[].
	 * 
	 * @return An array of HeadRecords in the cache.
	 */
	public HeadRecord[] getAllRecordsArray()
	{
		Vector list = getAllRecords();
		HeadRecord[] hrs = new HeadRecord[list.size()];
		hrs = (HeadRecord[])list.toArray(hrs);
		return hrs;
	}
	
	/**
	 * Return an array of good heads in the cache, including at most "size" 
	 * entries. The result is in the form of HeadRecord.
	 * 
	 * @param size is the max length of the array that should be returned. If 
	 * 		  the total number of good heads in the cache is less than size, 
	 * 		  the array returned will be smaller than "size". 
	 * 
	 * @return An array of goods heads in the cache.
	 */
	public HeadRecord[] getGoodRecordsArray(int size)
	{
		// Works in two tiers: first valid records with available members, then valid records with
		// zero available members. Invalid records are never returned. Example: size 3 with two
		// good heads and four with zero members returns both good ones plus one with zero members.
		// Order within a tier is random.
		HeadRecord[] hrs = getAllRecordsArray();
		HeadRecord[] result = new HeadRecord[size];
		int count = 0;
		
		for (int i = 0 ; i < hrs.length; i ++)
		{
			if (hrs[i].isValid() && hrs[i].getOption().getCriteria().getAvailableMember() > 0)
			{
				result[count++] = hrs[i];
			}
			if (count >= size)
				break;
		}
		if (count < size)
		{
			for (int i = 0 ; i < hrs.length; i ++)
			{
				if (hrs[i].isValid() && hrs[i].getOption().getCriteria().getAvailableMember() == 0)
					result[count++] = hrs[i];
				if (count >= size)
					break;
			}
		}
		
		if (count < size)
		{
			// When fewer than size records qualify, the result is trimmed so it holds no null
			// slots.
			HeadRecord[] result2 = new HeadRecord[count];
			for (int j = 0; j < count; j ++) result2[j] = result[j];
			return result2;
		}
		
		return result;
	}
	
	/**
	 * Opens the cache file specified in configure file for writing and
	 * closes it again; no head entries are written.
	 */
	public synchronized void saveCache()
	{
		// FileWriter truncates an existing file, so after this call reloadFromFile finds no Head0
		// and loads nothing.
		PrintWriter outputStream = null;
		if (cacheFilename.equals("")) return;
		
		// open cache file
		
		try 
		{
			outputStream = new PrintWriter(new BufferedWriter(
					   new FileWriter(cacheFilename)));
		}
		catch (IOException ioe) 
		{
			throw new DradaDexFatalRuntimeException("Head cache: Attempted to create temporary head file", ioe);
		}
		
		if (outputStream != null)
			outputStream.close();
		
	}
	
	/**
	 * Initializing statistics structure.
	 */
	private void InitStatisticsStructure()
	{
        // Starts with no children; one "Head" element is added for each record stored.
        statsPro = new StatsProcessor(this, true, true);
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
     * Statistics leaf that shows one cached head record and the distance to it.
     */
    class HeadCacheInfoElement extends SimpleStats
    {
    	HeadRecord info;
    	
    	HeadCacheInfoElement(HeadRecord info)
    	{
    		this.info = info;
    	}
    	
    	/**
    	 * Matches a HeadKey against the key of the wrapped record, so that
    	 * the element can be removed by key.
    	 */
    	public boolean equals(Object info)
    	{
    		try
    		{
    			// Compares against a HeadKey, not against another element. Anything else, or any
    			// exception while comparing, yields false.
    			if (!(info instanceof HeadKey))
    				return false;
    			return this.info.getHeadKey().equals(info);
    		}
    		catch (Exception e)
    		{
    			return false;
    		}
    	}
    	
    	/**
         * Gets statistics value.
         *
         */
    	protected String getStats()
        {
        	String result = "\n";
        	// The distance from this node's location is shown only for valid records; the rest
        	// print N/A.
        	if(! info.isValid())
        		result += "Distance = [" + "N/A" + "], ";
        	else
        		result += "Distance = [" + HeadCache.this.location.computeDistanceTo(info.getOption().getCriteria().getLocation()) + "], ";
        	result += info.toString() + "\n";
            return result;
        }

        /**
         * This function is not supported.
         */
        protected String setStats(String xPath) throws DradaDexStatsException
        {
            // Writes are always rejected.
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
