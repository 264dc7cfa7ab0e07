package dradadex.protocols.CT;

import dradadex.DradaDexConfig;
import dradadex.DradaDexStatsException;
import dradadex.I_Stats;
import dradadex.statistics.SimpleStats;
import dradadex.statistics.StatsProcessor;
import dradadex.util.ByteArrayUtility;
import dradadex.util.XmlUtil;

import nu.xom.Element;

/**
 * This class wraps the properties of candidate constituent tree head. For
 * each querying node, the impossible node in the area specified by this 
 * criteria will not be considered as a candidate head.
 */
public class HeadCriteria implements I_Stats
{ 
	/**
	 * Statistics processor.
	 */
    private StatsProcessor statsPro;
    /**
     * Statistics name (default name: HeadCriteria).
     */ 
    private String statisticsName = "HeadCriteria";

    /**
     * Number of available member.
     */
    private int availableMember;
    
    /**
     * The geographic location of this criteria.
     */
    private GeoPoint location;
    
    /**
     * Bandwidth of this criteria.
     */
    private int offerBandwidth;
    
    /**
     * Availability of this criteria.
     */
    private byte offerAvailability;
    
    /**
     * Serialized length: 4 bytes of member count, 8 bytes of location, 4 bytes of bandwidth and 1
     * byte of availability, which is 17.
     */
    public static final int ADDRESS_ARRAY_SIZE = 17;
    
    /**
     * Property names are appended to the caller's prefix; for example, prefix "P/" reads
     * "P/Member/MaximumMember".
     */
    static final String PROP_NAME_MEMBER = "Member/MaximumMember";
	static final String PROP_NAME_LOCATION = "Location/Coordinate";
	static final String PROP_NAME_BANDWIDTH = "Bandwidth/OfferRate";
	static final String PROP_NAME_AVAILABILITY = "Availability/OfferValue";
    
    /**
     * Construction function.
     *  
     * @param availableMember is the number of available members in the area 
     *        specified by this criteria.
     * @param location is the geographic location of this criteria.
     * @param offerBandwidth is the bandwidth that any node in the area is 
     *        willing to serve as forwarder.
     * @param offerAvailability is the probability that any node in the area
     *        is willing to serve as forwarder.
     */
    public HeadCriteria(int availableMember, GeoPoint location, int offerBandwidth, byte offerAvailability)
    { 
    	init(availableMember, location, offerBandwidth, offerAvailability);
    }
    
    /**
     * Construction function. Create a new <code>HeadCriteria</code> from the
     * byte[] starting with <code>offset</code>.
     *  
     * @param array The byte array that will be read.
     * @param offset The index in <code>array</code> from which to start reading.
     */
    public HeadCriteria(byte[] array, int offset)
    { 
    	// Reads 17 bytes: member count at offset, location from offset+4 to offset+11, bandwidth
    	// at offset+12 and availability at offset+16. The layout must match toByteArray.
    	init(ByteArrayUtility.toInteger(array, offset), new GeoPoint(array, offset+4), ByteArrayUtility.toInteger(array, offset+12), array[offset+16]);
    	InitStatisticsStructure();
    }
    
    /**
     * Construction function. Create a new <code>HeadCriteria</code> from the
     * DradaDexConfig object, which parses a configuration file.  Also passes in
     * the prefix that must be before the properties.
     *  
     * @param params The DradaDexConfig object that contains the parameters.
     * @param prefix The prefix before all the parameters in <code>params</code>.
     */
    public HeadCriteria(DradaDexConfig params, String prefix) 
	{
    	// The configured maximum member count becomes the initial available-member count.
    	// Availability is cast to byte, so values above 127 wrap: 200 becomes -56. A location not
    	// in "lat,lon" form makes GeoPoint throw IllegalArgumentException.
    	init(params.getNonNegativeIntProperty(prefix + PROP_NAME_MEMBER),
			 new GeoPoint(params.getStringProperty(prefix + PROP_NAME_LOCATION)),
			 params.getNonNegativeIntProperty(prefix + PROP_NAME_BANDWIDTH),
			 (byte)params.getNonNegativeIntProperty(prefix + PROP_NAME_AVAILABILITY));
    	InitStatisticsStructure();
	}
    
    /**
     * Init function.
     *  
     * @param availableMember is the number of available members in the area 
     *        specified by this criteria.
     * @param location is the geographic location of this criteria.
     * @param offerBandwidth is the bandwidth that any node in the area is 
     *        willing to serve as forwarder.
     * @param offerAvailability is the probability that any node in the area
     *        is willing to serve as forwarder.
     */
    private void init(int availableMember, GeoPoint location, int offerBandwidth, byte offerAvailability)
    {
    	// The location is stored by reference, not copied, so changes to the passed GeoPoint show
    	// through here.
    	this.availableMember  = availableMember;
        this.location         = location;
        this.offerBandwidth   = offerBandwidth;
        this.offerAvailability = offerAvailability;
        // This runs after the fields are set because the statistics tree registers the current
        // location object as a child.
        InitStatisticsStructure();
    }
    
    /**
     * Returns a byte array representing this <code>HeadCriteria</code>.
     *
     * @return A byte array representing this <code>HeadCriteria</code>.
     */
    public byte[] toByteArray()
    {
        // The layout must stay in step with the byte-array constructor and ADDRESS_ARRAY_SIZE.
        byte[] array = new byte[ADDRESS_ARRAY_SIZE];
        System.arraycopy(ByteArrayUtility.toByteArray(this.availableMember), 0, array, 0, 4);
        System.arraycopy(this.location.toByteArray(), 0, array, 4, GeoPoint.ADDRESS_ARRAY_SIZE);
        System.arraycopy(ByteArrayUtility.toByteArray(this.offerBandwidth), 0, array, 12, 4);
        // Availability takes one byte and is stored as is, sign included.
        array[16] = this.offerAvailability;
        return array;
    }
    
    /**
     * Returns the size(number of bytes) of a <code>HeadCriteria</code>.
     *
     * @return The size(number of bytes) of a <code>HeadCriteria</code>.
     */
    public static int getSize()
    {
        // The size is fixed and independent of the field values, so it can be static.
        return ADDRESS_ARRAY_SIZE;
    }  
    
    /**
     * Getter function.
     *  
     * @return the offer availability.
     */
    public byte getOfferAvailability()
    {
        return offerAvailability;
    }    
    
    /**
     * Getter function.
     *  
     * @return the geographic location.
     */
    public GeoPoint getLocation()
    {
        return location;
    }    
       
    /**
     * Getter function.
     *  
     * @return the offer bandwidth.
     */
    public int getOfferBandwidth()
    {
        return offerBandwidth;
    }    
    
    /**
     * Setter function.
     *  
     * @param location is the new geographic location for this criteria.
     */
    public void setLocation(GeoPoint location)
    {
        // The statistics are rebuilt so that Location is the new point.
        this.location = location;
        InitStatisticsStructure();
    }
    
    /**
     * Setter function.
     *  
     * @param offerAvailability  is the new offer availability for this criteria.
     */
    public void setOfferAvailability(byte offerAvailability)
    {
        this.offerAvailability = offerAvailability;
    }
    
    /**
     * Setter function.
     *  
     * @param offerBandwidth is the new offer bandwidth for this criteria.
     */
    public void setOfferBandwidth(int offerBandwidth)
    {
        this.offerBandwidth = offerBandwidth;
    }    

    /**
     * Getter function.
     *  
     * @return the available member.
     */
	public int getAvailableMember() {
		return availableMember;
	}	
	
	/**
	 * Setter function.
	 *  
	 * @param availableMember is the new available member for this criteria.
	 */
	public void setAvailableMember(int availableMember) {
		// Any value is accepted. HeadCache treats a criteria with more than zero available members
		// as good when choosing and evicting heads.
		this.availableMember = availableMember;
	}	
	
    /**
     * Returns a string describing in a human readable way 
     * this class.
     *
     * @return The string describing this object.
     */
	public String toString()
    {
        return "AvailableMember = [" + this.availableMember + "], " + 
        	   "Location = [" + this.location + "], " +
        	   "OfferBandwidth = [" + this.offerBandwidth + "], " +
        	   "OfferAvailability = [" + this.offerAvailability + "]";
    }
	
	/**
     * Initializing statistics structure.
     */
    private void InitStatisticsStructure()
    {
        // Builds the statistics tree with AvailableMember, Location, OfferBandwidth and
        // OfferAvailability, each exactly once.
        statsPro = new StatsProcessor(this, true, true);
        
        // add child nodes
    	statsPro.addStatsElement("AvailableMember", new AvailableMember(), 
           			                  1 /*minimal occur times*/, 
           			                  1 /*maximal occur times*/);
        
    	// The location object itself is the child, so its own Latitude and Longitude leaves appear
    	// under Location.
    	statsPro.addStatsElement("Location", location, 
                                          1 /*minimal occur times*/, 
                                          1 /*maximal occur times*/);
    	statsPro.addStatsElement("OfferBandwidth", new OfferBandwidth(), 
                                          1 /*minimal occur times*/, 
                                          1 /*maximal occur times*/);
    	statsPro.addStatsElement("OfferAvailability", new OfferAvailability(), 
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
     * Inner class: available member.
     */
    class AvailableMember extends SimpleStats
    {
        /**
         * Gets statistics value.
         *
         * @return Available member.
         */
        protected String getStats()
        {
            // Reads the live field, so a later setAvailableMember shows up in statistics.
            return "" + availableMember;
        }

        /**
         * This function is not supported.
         */
        protected String setStats(String xPath) throws DradaDexStatsException
        {
            // Writes through statistics are always rejected; use the setters instead.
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
     * Inner class: offer bandwidth
     */
    class OfferBandwidth extends SimpleStats
    {
        /**
         * Gets statistics value.
         *
         * @return offer bandwidth.
         */
        protected String getStats()
        {
            return "" + offerBandwidth;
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
    
    /**
     * Inner class: offer availability.
     */
    class OfferAvailability extends SimpleStats
    {
        /**
         * Gets statistics value.
         *
         * @return available probability.
         */
        protected String getStats()
        {
            // Printed as a signed byte, so a configured 200 shows as -56.
            return "" + offerAvailability;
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
