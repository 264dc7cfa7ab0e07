package dradadex.address.repository;

import dradadex.I_InterfaceAddress;
import dradadex.I_LogicalAddress;
import dradadex.I_NetworkAddress;

/**
 * This entry holds no network addresses, so putEntry adds nothing to the reverse index for it, and
 * isComplete always reports false.
 */
public class LA2LA_AddressEntry implements I_AREntry {

	private I_LogicalAddress advertiser;
	private Long timeStamp = 0L;

	public LA2LA_AddressEntry(I_LogicalAddress advertiser) {
		this.advertiser = advertiser;
	}
	/**
	 * Left to be overriden
	 */
	public I_NetworkAddress[] getNetworkAddresses() {
		// Always an empty array here, because getInterfaceAddresses returns one.
		return getInterfaceAddresses();
	}

	/**
	 * Currently returns an empty array
	 */
	public I_InterfaceAddress[] getInterfaceAddresses() {
		return new I_InterfaceAddress[0];
	}


	/**
	 * @return the advertiser logical address
	 **/
	public I_LogicalAddress getAdvertiser() {
		return advertiser;
	}

	/**
	 * Set the new advertiser LA for this entry
	 **/
	public void setAdvertiser(I_LogicalAddress advertiser) {
		this.advertiser = advertiser;
	}


	/**
	 * @see dradadex.address.repository.I_AREntry#getTimeStamp()
	 */
	public Long getTimeStamp() {
		return timeStamp;
	}

	public synchronized void setTimeStamp(Long newTimeStamp) {
		timeStamp = newTimeStamp;
	}

	public boolean isComplete() {
		return false;
	}

	public String toString() {
		return advertiser.toString();
	}
}
