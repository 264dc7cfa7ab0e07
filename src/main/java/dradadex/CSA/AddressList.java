/*
 * Holds a host's interface address entries, each with its preferences.
 */
package dradadex.CSA;

import dradadex.address.repository.InterfaceAddressEntry;

/**
 * The list of interface addresses of a host, each with its preferences.
 */
public class AddressList {

	/**
	 * The array is kept as given, not copied, and getAddresses returns that same array.
	 */
	private InterfaceAddressEntry[] addresses;

	public AddressList(InterfaceAddressEntry[] addresses) {
		this.addresses = addresses;
	}

	public InterfaceAddressEntry[] getAddresses() {
		return addresses;
	}
}
