package dradadex.address.repository;

import dradadex.I_InterfaceAddress;

/**
 *
 * The address with a tuple <dataPathPref,protoPathPref> (possibly<br>
 * with default values).
 *
 */
public class InterfaceAddressEntry  {

	/**
	 * 0 is the least desirable preference value.
	 */
	public final static byte DEFAULT_PROTO_PATH_PREFERENCE = 0;
	public final static byte DEFAULT_DATA_PATH_PREFERENCE  = 0;

	// The pair of preferences, 0 is the least desirable preference value
	private I_InterfaceAddress address;
	private byte dataPathPref  = 0;
	private byte protoPathPref = 0;

	/**
	 * Create a new entry with specified DataPath and Protopath preferences
	 * @param address
	 * @param dataPathPref
	 * @param protoPathPref
	 */
	public InterfaceAddressEntry(I_InterfaceAddress address, byte dataPathPref, byte protoPathPref) {
		this.address  = address;
		this.dataPathPref  = dataPathPref;
		this.protoPathPref = protoPathPref;
	}
	/**
	 * Create a new entry with default preferences
	 * @param address
	 */
	public InterfaceAddressEntry(I_InterfaceAddress address) {
		this.address = address;
		this.dataPathPref = DEFAULT_DATA_PATH_PREFERENCE;
		this.protoPathPref = DEFAULT_PROTO_PATH_PREFERENCE;
	}
	/**
	 * Create a copy of the given entry
	 * @param entry
	 */
	public InterfaceAddressEntry(InterfaceAddressEntry entry) {
		this.address = entry.address;
		this.dataPathPref = entry.getDataPathPref();
		this.protoPathPref = entry.getProtoPathPref();
	}

	public I_InterfaceAddress getAddress() {
		return address;
	}

	public byte getDataPathPref() {
		return dataPathPref;
	}

	public byte getProtoPathPref() {
		return protoPathPref;
	}

	/**
	 * Equality and hash use the address only, so entries differing just in preferences count as
	 * the same entry.
	 */
	public int hashCode() {
		return address.hashCode();
	}
	public boolean equals(Object obj) {
		if (obj instanceof InterfaceAddressEntry) {
			InterfaceAddressEntry newIAE = (InterfaceAddressEntry)obj;
			return address.equals(newIAE.getAddress());
		}
		return false;
	}

	public byte[] toByteArray() {
		byte []addressbyte = address.toByteArray();
		byte []result = new byte[addressbyte.length+1];
		System.arraycopy(addressbyte, 0, result, 0, addressbyte.length);
		// Protocol preference goes in the high nibble and data preference in the low one; only 4
		// bits of each survive. For example, proto 3 and data 5 give 0x35, and a data preference
		// of 17 is stored as 1.
		result[addressbyte.length] =  (byte)((protoPathPref<<4)&0xf0 | (dataPathPref)&0x0f);
		return result;
	}

	public int getSize() {
		// One extra byte carries the packed preference pair.
		return address.getSize()+1;
	}

	public String toString() {
		return  "[ "+address+" ~ ("+dataPathPref+","+protoPathPref+") ]";
	}

}
