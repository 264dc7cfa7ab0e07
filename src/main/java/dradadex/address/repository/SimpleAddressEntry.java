/*
 * Holds a fixed array of interface addresses for a key, plus a time stamp that can change. The
 * array is kept as given, so both getters return that same array, and its first element serves as
 * the reachable address.
 */
package dradadex.address.repository;

import dradadex.I_InterfaceAddress;
import dradadex.I_NetworkAddress;

/**
 * The entry of a key mapped to plain interface addresses, without
 * preferences.
 */
public class SimpleAddressEntry implements I_AREntry {

	private I_InterfaceAddress[] addresses;
	private Long timeStamp;

	public SimpleAddressEntry(I_InterfaceAddress[] addresses, Long timeStamp) {
		this.addresses = addresses;
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the first address, or null if there is none
	 */
	public I_InterfaceAddress getAReachableIA() {
		// An empty array gives null, the same case in which isComplete() is false.
		return addresses.length > 0 ? addresses[0] : null;
	}

	public I_InterfaceAddress[] getInterfaceAddresses() {
		return addresses;
	}

	public I_NetworkAddress[] getNetworkAddresses() {
		return addresses;
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	public synchronized void setTimeStamp(Long newTimeStamp) {
		timeStamp = newTimeStamp;
	}

	public boolean isComplete() {
		return addresses.length > 0;
	}
}
