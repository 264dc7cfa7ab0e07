/*
 * Tests two Bluetooth address types: BluetoothAddr, a MAC with a short local ID, and BluecoveAddr,
 * a bare MAC. Each is parsed from text, printed, encoded to bytes and rebuilt from them, with
 * equality, hash codes and greaterThan ordering checked. Malformed MAC strings must raise
 * DradaDexConfigException in both constructors.
 */
package dradadex.address;

import static org.junit.Assert.*;

import dradadex.DradaDexConfigException;

import org.junit.Test;

public class BluetoothAddrTest {

    @Test
    public void bluetoothAddressParsesPrintsAndRoundTrips() {
        BluetoothAddr a = new BluetoothAddr( "00:1A:7D:DA:71:13", (short) 5 );
        assertEquals( "00:1A:7D:DA:71:13/5", a.toString() );
        // The encoding is eight bytes, and the local ID 5 appears in the last one, after the MAC
        // bytes.
        byte[] bytes = a.toByteArray();
        assertEquals( 8, bytes.length );
        assertEquals( 5, bytes[7] );
        BluetoothAddr back = new BluetoothAddr( bytes );
        assertEquals( a, back );
        assertEquals( a.hashCode(), back.hashCode() );
        assertEquals( 5, back.getLocalID() );

        BluetoothAddr b = new BluetoothAddr( "00:1A:7D:DA:71:14", (short) 5 );
        assertFalse( a.equals( b ) );
        assertTrue( b.greaterThan( a ) );
        assertFalse( a.greaterThan( b ) );
        assertFalse( a.equals( new BluetoothAddr( "00:1A:7D:DA:71:13", (short) 6 ) ) );
        // the MAC decides first, the local ID only between equal MACs
        BluetoothAddr c = new BluetoothAddr( "00:1A:7D:DA:71:14", (short) 1 );
        assertTrue( c.greaterThan( a ) );
        assertFalse( a.greaterThan( c ) );
        assertTrue( new BluetoothAddr( "00:1A:7D:DA:71:13", (short) 6 ).greaterThan( a ) );
    }

    @Test
    public void bluecoveAddressParsesPrintsAndRoundTrips() {
        BluecoveAddr a = new BluecoveAddr( "0A:1B:2C:3D:4E:5F" );
        // toString drops leading zeros and prints lowercase, so "0A" shows as "a".
        // byteArrayToHexString keeps two uppercase digits per byte.
        assertEquals( "a:1b:2c:3d:4e:5f", a.toString() );
        assertEquals( "0A1B2C3D4E5F", BluecoveAddr.byteArrayToHexString( a.toByteArray() ) );
        // clone gives the constructor its own copy, so the comparison runs against an independent
        // array rather than the same one.
        BluecoveAddr back = new BluecoveAddr( a.toByteArray().clone() );
        assertEquals( a, back );
        assertEquals( a.hashCode(), back.hashCode() );
        assertTrue( new BluecoveAddr( "0A:1B:2C:3D:4E:60" ).greaterThan( a ) );
        // An address is not greaterThan an equal one, so the ordering is strict.
        assertFalse( a.greaterThan( back ) );
    }

    @Test
    public void badMacPartsAreRefused() {
        // The three strings have seven parts, a non-hex part and a part above FF. Each must be
        // refused by both classes.
        String[] bad = { "0A:1B:2C:3D:4E:5F:60", "0A:zz:2C:3D:4E:5F", "0A:100:2C:3D:4E:5F" };
        for( int i = 0; i < bad.length; i++ ) {
            try {
                new BluecoveAddr( bad[i] );
                fail( bad[i] );
            } catch( DradaDexConfigException expected ) { }
            try {
                new BluetoothAddr( bad[i], (short) 1 );
                fail( bad[i] );
            } catch( DradaDexConfigException expected ) { }
        }
    }
}
