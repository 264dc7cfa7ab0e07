/*
 * Extends the one-port IPv4 address with a second port, read from the text after the last colon.
 * The text before it goes through the parent's parsing, and the second port is written in two more
 * bytes after the parent's six.
 */
package dradadex.address;

import dradadex.util.ByteArrayUtility;

/** An IPv4 address with two ports, written "a.b.c.d:port:port": the node
 * adapter's port first, then a second port. Its bytes are the four address
 * bytes and the two ports.
 */
public class INETv4TwoPorts extends INETv4OnePort {

    /** The size of an INETv4TwoPorts address, in bytes. */
    public static final int ADDRESS_SIZE = 8;

    protected int secondPort;

    /** @param address the address as "a.b.c.d:port:port" */
    public INETv4TwoPorts( String address ) {
        super( address.substring( 0, Math.max( 0, address.lastIndexOf( ':' ) ) ) );
        secondPort = parsePort( address.substring( address.lastIndexOf( ':' ) + 1 ) );
    }

    /** @return the first port, the node adapter's */
    public int getNodeAdptPort() {
        return port;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[ADDRESS_SIZE];
        System.arraycopy( super.toByteArray(), 0, result, 0, INETv4OnePort.ADDRESS_SIZE );
        System.arraycopy( ByteArrayUtility.toByteArray( (short) secondPort ), 0, result, 6, 2 );
        return result;
    }

    public int getSize() {
        return ADDRESS_SIZE;
    }

    public AddressType getAddressType() {
        return AddressType.INETV4AndTwoPorts;
    }

    public String toString() {
        return super.toString() + ":" + secondPort;
    }

    public boolean equals( Object obj ) {
        // The parent's class check fails for other classes first, so the cast is reached only for
        // an INETv4TwoPorts.
        return super.equals( obj ) && secondPort == ( (INETv4TwoPorts) obj ).secondPort;
    }

    public int hashCode() {
        // The shift keeps the two ports apart. Without it, equal ports such as 5000 and 5000 would
        // cancel to 0 in the XOR.
        return super.hashCode() ^ ( secondPort << 16 );
    }
}
