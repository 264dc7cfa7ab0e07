package dradadex.address;

import dradadex.DradaDexConfigException;
import dradadex.I_Address;
import dradadex.I_UnderlayAddress;
import dradadex.util.ByteArrayUtility;

import java.math.BigInteger;
import java.util.StringTokenizer;

/** The BluetoothAddr class implements an I_UnderlayAddress using a MAC and a local
 * ID, which are further mapped to a MAC Address which is unique in the whole Bluetooth 
 * world and bluetooth port number in that particular protocol which is unique locally
 * on every node.
 */
public class BluetoothAddr implements I_UnderlayAddress {
	
	public static final String ADDRESS_TYPE_STRING = "BluetoothMACAndLocalID";
	
	/** The size of the local ID part*/
	public static final int LOCAL_ID_SIZE = 2;
	
	/** The size of the MAC address part*/
	public static final int MAC_ADDRESS_SIZE = 6;

    /** The size of a BluetoothAddr address, in bytes. */
    public static final int ADDRESS_SIZE = MAC_ADDRESS_SIZE + LOCAL_ID_SIZE; 
    
    protected byte[] Address = null;
    protected short localID = 0;
    
    /** The address class for this address (unicast or multicast) */
	protected AddressClass addressclass;
	    
    /** Instantiate a BluetoothAddr with the specified address information.
     *  @param bluetoothAddr the unique address information for this address
     */
    public BluetoothAddr(BluetoothAddr bluetoothAddr) {
        // Shares the MAC byte array instead of copying it.
        this.Address = bluetoothAddr.Address;
        this.localID = bluetoothAddr.localID;
        this.addressclass = bluetoothAddr.addressclass;
    }
    
    public BluetoothAddr(String bluetoothAddr, short port) {    	
       
        //BluetoothAddr is of AddressClass Unicast
        this.Address = toMACAddress( bluetoothAddr );
        this.localID = port;
        this.addressclass = AddressClass.Unicast;
    }
    
    public BluetoothAddr( byte[] bluetoothAddr, short port )
	{ 
        // The MAC array is kept as given; getAddress() returns the same array.
        this.Address = bluetoothAddr ;
        this.localID = port;
        
        //BluetoothAddr is of AddressClass Unicast
        this.addressclass = AddressClass.Unicast;
    }

    /**
     * Reads the layout toByteArray() writes: six MAC bytes, then the two-byte localID at offset 6.
     * Longer arrays are accepted and the rest is ignored. Like every BluetoothAddr, it is unicast.
     */
    public BluetoothAddr( byte[] addrAndID ){
       if( addrAndID.length < ADDRESS_SIZE )
            throw new IllegalArgumentException( "length of the byte array is too short" );
        Address = new byte[MAC_ADDRESS_SIZE];
        System.arraycopy( addrAndID, 0, Address, 0, MAC_ADDRESS_SIZE );
        localID = ByteArrayUtility.toShort( addrAndID, MAC_ADDRESS_SIZE );
        addressclass = AddressClass.Unicast;
    }

    public byte[] toByteArray() {
    	// Builds a new eight-byte array on each call, so callers may change the result.
    	byte[] id = ByteArrayUtility.toByteArray( localID );
    	byte[] result = new byte[ADDRESS_SIZE];
        System.arraycopy( Address, 0, result, 0, MAC_ADDRESS_SIZE );
        System.arraycopy( id, 0, result, MAC_ADDRESS_SIZE, LOCAL_ID_SIZE );
        return result;
    }

    public short getLocalID(){
        return localID;
    }

    public byte[] getAddress(){ 
    	return Address;
    }

    public String toString() {
    	        String MacAddr = byteArrayToHexString( Address ).toUpperCase();
    	        // Inserts ':' after every two characters that have another after them, e.g.
    	        // "001A7DDA7113" becomes "00:1A:7D:DA:71:13". The signed localID follows after
    	        // '/'.
    	        String result = MacAddr.replaceAll(".{2}(?=.)", "$0:");
        	return result + "/" + localID;
    }

    public int getSize() {
        return ADDRESS_SIZE;
    }

    /** Return an I_UnderlayAddress.AddressType value that gives the type (class) of the
     *  address object. We use this to get the type of a byte[]
     @return a value of Bluetooth
    */
    public AddressType getAddressType() {
        return AddressType.Bluetooth;
    }

    /** Sets the address class for this address to unicast or multicast
     *  @param addressclass the address class
     */
	public void setAddressClass(AddressClass addressclass) {
		this.addressclass = addressclass;
	}

	/** Returns the address class for this address (unicast or multicast)
	 * @return the address class
	 */
	public AddressClass getAddressClass() {
		return this.addressclass;
	}
	
	/**
	 * Same parsing rules as BluecoveAddr.toMACAddress: missing parts stay 0, and a seventh part or
	 * a bad one throws DradaDexConfigException.
	 */
	static public byte[] toMACAddress( String macaadress ) 
	{
		StringTokenizer tokenizer = new StringTokenizer(macaadress, ":");
	
		byte[] address = new byte[MAC_ADDRESS_SIZE];

		int counter = 0;
    
		while(tokenizer.hasMoreElements()){

			String element = (String)tokenizer.nextElement();

			if( counter < MAC_ADDRESS_SIZE ) {
				try {
					int value = Integer.parseInt(element,16);
					if(value >= 0 && value < 256)
					{
						address[counter++] = (byte)value;
					} else {
						throw new DradaDexConfigException( "The MAC address parts should be in [0 255]" );
					}
				} catch (NumberFormatException e) {
					throw new DradaDexConfigException(  "The MAC address parts should be numbers" );
				}
			} else {
				throw new DradaDexConfigException(  "The MAC address parts can't be more than " + MAC_ADDRESS_SIZE);
			}        	
		}

		return address;
	}
    
	public static String MACAddressToString( byte[] macAddress ) 
	{
        String stringAddress;
        
        if( macAddress == null ) {
                return new String("None");
        }

        // Unpadded lowercase parts, unlike toString(). The array needs at least six bytes.
        stringAddress = 
        			Integer.toHexString(macAddress[0] & 0xFF) + ":" +
                  	Integer.toHexString(macAddress[1] & 0xFF) + ":" +
                  	Integer.toHexString(macAddress[2] & 0xFF) + ":" +
                  	Integer.toHexString(macAddress[3] & 0xFF) + ":" +
                  	Integer.toHexString(macAddress[4] & 0xFF) + ":" +
                  	Integer.toHexString(macAddress[5] & 0xFF);
        
        return stringAddress;
	}
	    
    public boolean equals( Object obj ){
        if( obj == null ) 
        	return false ;
        if( !( obj instanceof BluetoothAddr ) ) 
        	return false ;
        BluetoothAddr addr = (BluetoothAddr)obj ;
        byte[] remoteByteAddress = addr.Address;
        byte[] localByteAddress   = this.Address;
        // Equal when the six MAC bytes and localID match; addressclass is ignored.
        if( remoteByteAddress[0] == localByteAddress[0] 
        	&& remoteByteAddress[1] == localByteAddress[1]
        	&& remoteByteAddress[2] == localByteAddress[2]
        	&& remoteByteAddress[3] == localByteAddress[3]
        	&& remoteByteAddress[4] == localByteAddress[4]
        	&& remoteByteAddress[5] == localByteAddress[5]
        	&& addr.localID == this.localID)
            return true ;
        return false ;
    }
    
    public boolean greaterThan( I_Address addr ){
		// A null or non-BluetoothAddr argument throws IllegalArgumentException instead of
		// returning false.
		if( addr == null || !( addr instanceof BluetoothAddr ) )
			throw new IllegalArgumentException( "The I_Address instance passed to BluetoothAddr.greaterThan is not of type BluetoothAddr!" );

		BluetoothAddr address = (BluetoothAddr)addr ;
		
		// the 6 byte MAC addresses are compared as unsigned numbers, then the local IDs
		long localAddress  = new BigInteger( 1, this.Address ).longValue();
		long remoteAddress = new BigInteger( 1, address.Address ).longValue();

		if( localAddress > remoteAddress || ( localAddress == remoteAddress && this.localID > address.localID ) )
			return true ;
		return false ;    
    }
    
    public int hashCode() {
	int i = 0;
        byte[] byteAddress = this.Address;
        // Uses localID and MAC bytes 0..3 only, so addresses differing just in bytes 4 or 5 share
        // a hash while equals() still tells them apart. Bytes are sign-extended before shifting,
        // so 0xFF at byte 0 flips all 32 bits.
        i = localID;
        //convert the byte array into a hash code
        i ^= (byteAddress[0] << 0);
        i ^= (byteAddress[1] << 8);
        i ^= (byteAddress[2] << 16);
        i ^= (byteAddress[3] << 24);
        return i;
    }
    
    static public String byteArrayToHexString(byte[] b){
		
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xff;
			// Pads each byte to two digits, which the regex in toString() needs to split the
			// string into pairs.
			if (v < 16)
				sb.append('0');
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toUpperCase();
	}

}
