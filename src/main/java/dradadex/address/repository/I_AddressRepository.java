package dradadex.address.repository;

import dradadex.CSA.AddressList;
import dradadex.CSA.CSAKey;
import dradadex.I_InterfaceAddress;
import dradadex.I_LogicalAddress;
import dradadex.I_NetworkAddress;
import dradadex.I_Stats;

/**
 * 
 * This represents a general "address repository" that keeps data structure that
 * are 1 to 1 and 1 to N (possibly very high) mapping between generic objects
 * (like CSA Keys or Logical Addresses, depending on the implementing class) and
 * one or more related I_InterfaceAddress. These mappings have nothing to do with "routing" or
 * other specific data path issues, they simply deal with "discovering" addresses
 * identifying interfaces associated with logical entities.
 * 
 */
public interface I_AddressRepository extends I_Stats {

	/**
	 * Rejects a null key. Rebinding a key drops its old addresses from the reverse index and files
	 * the new entry's addresses.
	 */
	public void putEntry(Object key, I_AREntry entry);

	/**
	 * @param key
	 * @return A link to the I_AREntry entry, if present. <code>null</code> otherwise.
	 */
	public I_AREntry getEntry(Object key);

	/**
	 * Completely remove the set of keys and networkAddresses bound to the first
	 * key
	 * 
	 * NOTE THIS CALL IS SYNCHRONIZED
	 */
	public I_AREntry removeEntry(Object key);

	/**
	 * Do not use this method!!!!
	 * 
	 * @see dradadex.address.repository.I_AddressRepository#getDataPathIA(java.lang.Object)
	 */
	public I_InterfaceAddress getProtocolPathIA(Object key);

	/**
	 * Do not use this method!!!!
	 * 
	 * @see dradadex.address.repository.I_AddressRepository#getProtocolPathIA(java.lang.Object)
	 */
	public I_InterfaceAddress getDataPathIA(Object key);

	/**
	 * In AddressRepository, a key mapped to no address list or simple entry throws
	 * IllegalStateException.
	 */
	public I_InterfaceAddress[] getIA(I_LogicalAddress key);

	/**
	 * In AddressRepository, an unmapped key throws IllegalStateException rather than returning
	 * null.
	 */
	public I_NetworkAddress[] getNA(Object key);
	
	/**
	 * Entries that are not address lists report their number of network addresses.
	 */
	public int getNumberOfIA(Object key);

	/**
	 * Removes the same mapping as removeEntry(Object) for a logical-address key.
	 */
	public void removeEntry(I_LogicalAddress key);

	/**
	 * Add a mapping between a LAs and an interface address
	 * <ul> Specifications details:
	 * <li> if the mapping does not already exist,
	 *
	 *	  If key is already mapped to a CSAMappingEntry, we must add the IA
	 *	  Else we must
	 *   search a mapping for any "anonymous address" index (e.g. CSAKey mapped to that address)
	 *  	  that is mapped to a CSAMappingEntry
	 *   if the mapping is found we add it to the AL
	 *   else we create a new AL.
	 * </ul>
	 */
	public void addInterfaceAddress( I_LogicalAddress key, I_InterfaceAddress address );

	/**
	 * In this case the logic is similar to the addInterfaceAddress.
	 * However here we do not need to specifically fetch al entries from CSAKeys (the anonymous I_InterfaceAddress)
	 * since we have implemented a special mapping scheme for this.
	 */
	public void addAddressList(Object key, AddressList addressList );
	/**
	 * Update an entry for a CSA key, overwrites the old address list and timestamp
	 */
	public void updateAddressList(CSAKey key, AddressList addressList);

	/**
	 * Returns a (possibly empty) list of keys that have previously been mapped to
	 * that address
	 */
	public Object[] getKeys(I_NetworkAddress address);

}
