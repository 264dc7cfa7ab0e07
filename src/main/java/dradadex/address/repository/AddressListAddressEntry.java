/*
 * Holds one key's interface addresses as InterfaceAddressEntry objects in list order, each
 * carrying a data path and a protocol path preference. Addresses are added one at a time or
 * replaced wholesale from an AddressList, and the preference getters pick the best by scanning the
 * list. Most methods lock the entry, so a scan never sees a list that is being replaced.
 */
package dradadex.address.repository;

import dradadex.CSA.AddressList;
import dradadex.I_InterfaceAddress;
import dradadex.I_NetworkAddress;

import java.util.Arrays;
import java.util.Vector;

/**
 * The entry of a key mapped to an address list: the interface addresses of
 * one host, each with its data path and protocol path preferences.
 */
public class AddressListAddressEntry implements I_AREntry {

	/**
	 * List order matters: updateInterfaceAddressList compares by position, and the preference
	 * scans keep the earliest of equal bests.
	 */
	private Vector<InterfaceAddressEntry> addresses = new Vector<InterfaceAddressEntry>();
	private Long timeStamp;

	public AddressListAddressEntry(I_InterfaceAddress address, Long timeStamp) {
		addresses.add(new InterfaceAddressEntry(address));
		this.timeStamp = timeStamp;
	}

	public AddressListAddressEntry(AddressList addressList, Long timeStamp) {
		addresses.addAll(Arrays.asList(addressList.getAddresses()));
		this.timeStamp = timeStamp;
	}

	/**
	 * Adds the address with default preferences.
	 * @return false if the entry already holds the address
	 */
	public synchronized boolean addInterfaceAddress(I_InterfaceAddress address) {
		InterfaceAddressEntry entry = new InterfaceAddressEntry(address);
		// Duplicates are judged by InterfaceAddressEntry.equals; an address already held keeps its
		// existing preferences.
		if (addresses.contains(entry))
			return false;
		addresses.add(entry);
		return true;
	}

	/**
	 * Takes the entries of the new list in place of the old ones.
	 * @return true if an address or a preference changed
	 */
	public synchronized boolean updateInterfaceAddressList(AddressList addressList) {
		InterfaceAddressEntry[] newEntries = addressList.getAddresses();
		// A different length already means a change and skips the loop; otherwise entries compare
		// position by position, so a mere reorder, such as [A, B] to [B, A], also counts as
		// changed.
		boolean changed = newEntries.length != addresses.size();
		for (int i = 0; !changed && i < newEntries.length; i++) {
			InterfaceAddressEntry old = addresses.get(i);
			changed = !old.equals(newEntries[i])
				|| old.getDataPathPref() != newEntries[i].getDataPathPref()
				|| old.getProtoPathPref() != newEntries[i].getProtoPathPref();
		}
		// The vector is replaced even when nothing changed, so the new list's order and preference
		// objects always take effect.
		addresses = new Vector<InterfaceAddressEntry>(Arrays.asList(newEntries));
		return changed;
	}

	/**
	 * @return the address with the highest data path preference, or null
	 */
	public I_InterfaceAddress getIAwithMaxDataPathPref() {
		return getIAwithMaxPref(true);
	}

	/**
	 * @return the address with the highest protocol path preference, or null
	 */
	public I_InterfaceAddress getIAwithMaxProtoPathPref() {
		return getIAwithMaxPref(false);
	}

	private synchronized I_InterfaceAddress getIAwithMaxPref(boolean dataPath) {
		InterfaceAddressEntry best = null;
		for (InterfaceAddressEntry entry : addresses) {
			// Strict greater-than keeps the first of equal bests: with preferences 5, 7, 7 the
			// second entry wins; an empty list gives null.
			if (best == null || (dataPath ? entry.getDataPathPref() > best.getDataPathPref()
					: entry.getProtoPathPref() > best.getProtoPathPref()))
				best = entry;
		}
		return best == null ? null : best.getAddress();
	}

	public synchronized I_InterfaceAddress[] getInterfaceAddresses() {
		// Built in list order from each entry's address, as a new array on every call.
		I_InterfaceAddress[] result = new I_InterfaceAddress[addresses.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = addresses.get(i).getAddress();
		return result;
	}

	public synchronized int getNumberOfInterfaceAddresses() {
		return addresses.size();
	}

	public synchronized InterfaceAddressEntry[] getInterfaceAddressEntries() {
		return addresses.toArray(new InterfaceAddressEntry[addresses.size()]);
	}

	public I_NetworkAddress[] getNetworkAddresses() {
		return getInterfaceAddresses();
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	public synchronized void setTimeStamp(Long newTimeStamp) {
		timeStamp = newTimeStamp;
	}

	/**
	 * @return true while the entry holds an address
	 */
	public boolean isComplete() {
		return !addresses.isEmpty();
	}

	public synchronized String toString() {
		return addresses.toString();
	}
}
