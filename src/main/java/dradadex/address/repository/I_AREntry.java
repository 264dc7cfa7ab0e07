package dradadex.address.repository;

import dradadex.I_NetworkAddress;

/**
 * Root of hierarchy for mapping of AR keys into entries.
 * These entries in turn contain network addresses (which may be multicast or unicast)
 * and keep (some) history information.
 * It is derived to allow several types of mapping:
 *  key -> network address
 *  key -> Interface address
 *  key -> Address list<Interface Address>
 *  key -> Address list<Interface Address> + statistics
 *  etc...
 *
 */
public interface I_AREntry {
    /**
	 * @return the network addresses associated with this entry
	 */
    public I_NetworkAddress []getNetworkAddresses();

	/*
	 * @return the timestamp (instantial or cumulative, as given in implemented methods of subclasses)
	 */
	public Long getTimeStamp();

	/**
	 * Set the new timestamp
	 */
	void setTimeStamp(Long newTimeStamp);
	/*
	 * returns true if addresses have been (at least one time) set in this entry
	 * Returns false if the LA, which was once discovered, has become "unmappable"
	 */
	public boolean isComplete();

}
