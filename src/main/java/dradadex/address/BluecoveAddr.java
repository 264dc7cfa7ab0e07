package dradadex.address;

import dradadex.DradaDexConfigException;
import dradadex.I_Address;
import dradadex.I_UnderlayAddress;

import java.math.BigInteger;
import java.util.StringTokenizer;

/** The BluecoveAddr class implements an I_UnderlayAddress using a 6 byte MAC address (48 bit)
 */
public class BluecoveAddr implements I_UnderlayAddress {
	
	public static final String ADDRESS_TYPE_STRING = "BluetoothMAC";

    /** The size of a BluecoveAddr address, in bytes. */
    public static final int ADDRESS_SIZE = 6; 
    
    protected byte[] Address = null;  
    
    /** The address class for this address (unicast or multicast) */
	protected AddressClass addressclass;
	    
    /** Instantiate a BluecoveAddr with the specified address information.
     *  @param bluetoothAddr the unique address information for this address
     */
    public BluecoveAddr(BluecoveAddr bluetoothAddr) {
        // Shares the other address's byte array instead of copying it.
        this.Address = bluetoothAddr.Address;
        addressclass = bluetoothAddr.addressclass;
    }
    
    public BluecoveAddr(String bluetoothAddr) {    	
       
        //BluecoveAddr is of AddressClass UnicastAndMulticast
        this.Address = toMACAddress( bluetoothAddr );
        this.addressclass = AddressClass.UnicastAndMulticast;
    }
    
    public BluecoveAddr( byte[] bluetoothAddr )
	{ 
        // The array is kept as given and toByteArray() returns it, so outside changes to it change
        // this address.
        this.Address = bluetoothAddr ;
        
        //BluecoveAddr is of AddressClass UnicastAndMulticast
        this.addressclass = AddressClass.UnicastAndMulticast;
    }

    public byte[] toByteArray() {
        return this.Address;
    }

    public String toString() {
        	return MACAddressToString(Address);
    }

    public int getSize() {
        return ADDRESS_SIZE;
    }

    /** Return an I_UnderlayAddress.AddressType value that gives the type (class) of the
     *  address object. We use this to get the type of a byte[]
     @return a value of Bluecove
    */
    public AddressType getAddressType() {
        return AddressType.Bluecove;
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
     * Parses colon-separated hex parts, e.g. "0A:1B:2C:3D:4E:5F". Empty parts between colons are
     * skipped, and fewer than six parts leave the remaining bytes 0. A seventh part, a non-hex
     * part or one outside 0..255 throws DradaDexConfigException.
     */
    static public byte[] toMACAddress(String macaadress) 
    {
    	StringTokenizer tokenizer = new StringTokenizer(macaadress, ":");
    
    	byte[] address = new byte[ADDRESS_SIZE];
    	
    	int counter = 0;
    	
    	while(tokenizer.hasMoreElements()){
    		
    		String element = (String)tokenizer.nextElement();
    		
    		if( counter < ADDRESS_SIZE ) {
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
            	throw new DradaDexConfigException(  "The MAC address parts can't be more than " + ADDRESS_SIZE);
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

        // Parts are not zero-padded and come out lowercase, e.g. 0x0A prints as "a". The array
        // needs at least six bytes.
        stringAddress = Integer.toHexString(macAddress[0] & 0xFF) + ":" +
                       Integer.toHexString(macAddress[1] & 0xFF) + ":" +
                       Integer.toHexString(macAddress[2] & 0xFF) + ":" +
                       Integer.toHexString(macAddress[3] & 0xFF) + ":" +
                       Integer.toHexString(macAddress[4] & 0xFF)+ ":" +
                       Integer.toHexString(macAddress[5] & 0xFF);
        
        return stringAddress;
	}
	    
    public boolean equals( Object obj ){
        if( obj == null ) return false ;
        if( !( obj instanceof BluecoveAddr ) ) return false ;
        BluecoveAddr addr = (BluecoveAddr)obj ;
        byte[] remoteByteAddress = addr.Address;
        byte[] localByteAddress = this.Address;
        // Compares only the first six bytes; addressclass plays no part.
        if( remoteByteAddress[0] == localByteAddress[0] 
        	&& remoteByteAddress[1] == localByteAddress[1]
        	&& remoteByteAddress[2] == localByteAddress[2]
        	&& remoteByteAddress[3] == localByteAddress[3]
        	&& remoteByteAddress[4] == localByteAddress[4]
        	&& remoteByteAddress[5] == localByteAddress[5])
            return true ;
        return false ;
    }
    
    public boolean greaterThan( I_Address addr ){
        if( addr == null || !( addr instanceof BluecoveAddr ) )
            throw new IllegalArgumentException( "The I_Address instance passed to BluecoveAddr.greaterThan is not of type BluecoveAddr!" );
        
		BluecoveAddr address = (BluecoveAddr)addr ;
		
		// the 6 byte addresses are compared as unsigned numbers
		long localAddress  = new BigInteger( 1, this.Address ).longValue();
		long remoteAddress = new BigInteger( 1, address.Address ).longValue();
		
		// Six unsigned bytes fit in 48 bits, so both longs are exact and non-negative.
		if( localAddress > remoteAddress )
            return true ;
        return false ;    
    }
    
    public int hashCode() {

        //convert the byte array into a hash code
        int i = Address[0];
        // Bytes are sign-extended, so a byte from 0x80 up sets all high bits. Byte j is shifted by
        // (j-1)*8. For j = 5 that is 32, which Java reduces to 0, so the last byte is XORed
        // unshifted.
        for (int j = 1; j < Address.length;j++) {
        	i ^= (Address[j] << ((j-1)*8));
        }

        return i;
    }
    
    static public String byteArrayToHexString(byte[] b){
		
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xff;
			// Pads to two digits, e.g. {0x0A, 0xFF} gives "0AFF".
			if (v < 16)
				sb.append('0');
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toUpperCase();
	}

}
