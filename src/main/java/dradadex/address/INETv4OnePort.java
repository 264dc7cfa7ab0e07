/*
 * Represents an IPv4 address and one port as an underlay address. It can be built from
 * "a.b.c.d:port" text, from an InetAddress and port, or from six bytes, and all three paths go
 * through init. init also derives the address class from whether the IP is multicast. The byte
 * form is the four IP bytes then the port in two bytes. The same six bytes, read as one unsigned
 * number, give the order used by greaterThan.
 */
package dradadex.address;

import dradadex.DradaDexConfigException;
import dradadex.I_Address;
import dradadex.I_UnderlayAddress;
import dradadex.util.ByteArrayUtility;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/** The INETv4OnePort class implements an I_UnderlayAddress using an IPv4 address
 * and one port, written "a.b.c.d:port". Its bytes are the four address bytes and
 * the two port bytes.
 */
public class INETv4OnePort implements I_UnderlayAddress {

    /** The size of an INETv4OnePort address, in bytes. */
    public static final int ADDRESS_SIZE = 6;

    protected InetAddress inetAddress;
    protected int port;

    /** The address class: multicast for a multicast group, unicast otherwise */
    protected AddressClass addressclass;

    /** @param address the address as "a.b.c.d:port" */
    public INETv4OnePort( String address ) {
        int colon = address.lastIndexOf( ':' );
        if( colon < 0 )
            throw new DradaDexConfigException( "\"" + address + "\" is not of the form a.b.c.d:port" );
        init( parseInet4Address( address.substring( 0, colon ) ),
              parsePort( address.substring( colon + 1 ) ) );
    }

    public INETv4OnePort( InetAddress inetAddress, int port ) {
        init( inetAddress, port );
    }

    /** Reads the six bytes that toByteArray() writes, from offset on. */
    public INETv4OnePort( byte[] array, int offset ) {
        byte[] address = new byte[4];
        System.arraycopy( array, offset, address, 0, 4 );
        try {
            // Masking with 0xFFFF turns the signed short back into 0 to 65535, so a port above
            // 32767, such as 50000, does not come out negative.
            init( InetAddress.getByAddress( address ), ByteArrayUtility.toShort( array, offset + 4 ) & 0xFFFF );
        } catch( UnknownHostException e ) {
            throw new IllegalArgumentException( e );
        }
    }

    private void init( InetAddress inetAddress, int port ) {
        this.inetAddress = inetAddress;
        this.port = port;
        this.addressclass = inetAddress.isMulticastAddress() ? AddressClass.Multicast : AddressClass.Unicast;
    }

    static InetAddress parseInet4Address( String host ) {
        try {
            // getByName can resolve a host name too. Only results that are IPv4 are accepted, and
            // anything else falls through to the exception.
            InetAddress result = InetAddress.getByName( host );
            if( result instanceof Inet4Address ) return result;
        } catch( UnknownHostException e ) {
        }
        throw new DradaDexConfigException( "\"" + host + "\" is not an IPv4 address" );
    }

    static int parsePort( String port ) {
        try {
            int value = Integer.parseInt( port.trim() );
            // Accepts 0 to 65535 after trimming spaces, so " 80" is read as 80 and 70000 throws.
            if( value >= 0 && value <= 0xFFFF ) return value;
        } catch( NumberFormatException e ) {
        }
        throw new DradaDexConfigException( "\"" + port + "\" is not a port number" );
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public int getPort() {
        return port;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[ADDRESS_SIZE];
        System.arraycopy( inetAddress.getAddress(), 0, result, 0, 4 );
        // The cast keeps the low 16 bits, which the byte constructor turns back into the same port
        // by masking.
        System.arraycopy( ByteArrayUtility.toByteArray( (short) port ), 0, result, 4, 2 );
        return result;
    }

    public int getSize() {
        return ADDRESS_SIZE;
    }

    public AddressType getAddressType() {
        return AddressType.INETV4AndOnePort;
    }

    public void setAddressClass( AddressClass addressclass ) {
        this.addressclass = addressclass;
    }

    public AddressClass getAddressClass() {
        return addressclass;
    }

    public String toString() {
        return inetAddress.getHostAddress() + ":" + port;
    }

    public boolean equals( Object obj ) {
        // The exact class test keeps an INETv4TwoPorts from ever equalling an INETv4OnePort, so
        // equals stays symmetric across the subclass.
        if( !( obj instanceof INETv4OnePort ) || obj.getClass() != getClass() ) return false;
        INETv4OnePort addr = (INETv4OnePort) obj;
        return inetAddress.equals( addr.inetAddress ) && port == addr.port;
    }

    public int hashCode() {
        return inetAddress.hashCode() ^ port;
    }

    /** Compares the bytes as unsigned numbers: the address first, then the port. */
    public boolean greaterThan( I_Address addr ) {
        if( addr == null || !( addr instanceof INETv4OnePort ) )
            throw new IllegalArgumentException( "The I_Address instance passed to INETv4OnePort.greaterThan is not of type INETv4OnePort!" );
        return new BigInteger( 1, toByteArray() ).compareTo( new BigInteger( 1, addr.toByteArray() ) ) > 0;
    }
}
