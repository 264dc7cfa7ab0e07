/*
 * Represents an IPv6 address and one port as an underlay address, written with brackets around the
 * IP. It is built from text or from an InetAddress and port, and init derives the multicast or
 * unicast class. The byte form is the sixteen IP bytes then the port in two bytes. greaterThan
 * compares these eighteen bytes as one unsigned number.
 */
package dradadex.address;

import dradadex.DradaDexConfigException;
import dradadex.I_Address;
import dradadex.I_UnderlayAddress;
import dradadex.util.ByteArrayUtility;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/** An IPv6 address and one port, written "[address]:port". Its bytes are the
 * sixteen address bytes and the two port bytes.
 */
public class INETv6OnePort implements I_UnderlayAddress {

    /** The size of an INETv6OnePort address, in bytes. */
    public static final int ADDRESS_SIZE = 18;

    protected InetAddress inetAddress;
    protected int port;
    protected AddressClass addressclass;

    /** @param address the address as "[address]:port" or "address:port" */
    public INETv6OnePort( String address ) {
        int colon = address.lastIndexOf( ':' );
        // The last colon is always taken as the port separator, and brackets are then dropped. So
        // "[fe80::1]:8080" and "fe80::1:8080" both give host "fe80::1" and port 8080.
        String host = colon < 0 ? "" : address.substring( 0, colon ).replace( "[", "" ).replace( "]", "" );
        try {
            inetAddress = InetAddress.getByName( host );
        } catch( UnknownHostException e ) {
        }
        // A host that fails to resolve leaves inetAddress null, which is not an Inet6Address, so
        // it lands in the same exception as text without a colon.
        if( colon < 0 || !( inetAddress instanceof Inet6Address ) )
            throw new DradaDexConfigException( "\"" + address + "\" is not of the form [IPv6 address]:port" );
        // The port goes through the same 0 to 65535 check as the IPv4 form.
        init( inetAddress, INETv4OnePort.parsePort( address.substring( colon + 1 ) ) );
    }

    public INETv6OnePort( InetAddress inetAddress, int port ) {
        init( inetAddress, port );
    }

    private void init( InetAddress inetAddress, int port ) {
        this.inetAddress = inetAddress;
        this.port = port;
        this.addressclass = inetAddress.isMulticastAddress() ? AddressClass.Multicast : AddressClass.Unicast;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public int getPort() {
        return port;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[ADDRESS_SIZE];
        System.arraycopy( inetAddress.getAddress(), 0, result, 0, 16 );
        System.arraycopy( ByteArrayUtility.toByteArray( (short) port ), 0, result, 16, 2 );
        return result;
    }

    public int getSize() {
        return ADDRESS_SIZE;
    }

    public AddressType getAddressType() {
        return AddressType.INETV6AndOnePort;
    }

    public void setAddressClass( AddressClass addressclass ) {
        this.addressclass = addressclass;
    }

    public AddressClass getAddressClass() {
        return addressclass;
    }

    public String toString() {
        // Always adds brackets, so the printed text parses back through the String constructor.
        return "[" + inetAddress.getHostAddress() + "]:" + port;
    }

    public boolean equals( Object obj ) {
        // Uses instanceof, with no exact class test.
        if( !( obj instanceof INETv6OnePort ) ) return false;
        INETv6OnePort addr = (INETv6OnePort) obj;
        return inetAddress.equals( addr.inetAddress ) && port == addr.port;
    }

    public int hashCode() {
        return inetAddress.hashCode() ^ port;
    }

    public boolean greaterThan( I_Address addr ) {
        if( addr == null || !( addr instanceof INETv6OnePort ) )
            throw new IllegalArgumentException( "The I_Address instance passed to INETv6OnePort.greaterThan is not of type INETv6OnePort!" );
        // Signum 1 makes the eighteen bytes an unsigned number, so the IP bytes decide the order
        // and the port breaks ties.
        return new BigInteger( 1, toByteArray() ).compareTo( new BigInteger( 1, addr.toByteArray() ) ) > 0;
    }
}
