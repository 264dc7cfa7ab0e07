/*
 * Converts shorts, ints, longs and floats to and from big-endian byte arrays by shifting through
 * one long in two private helpers. Floats travel as their raw int bits. Also checks or clears runs
 * of bytes.
 */
package dradadex.util;

/**
 * Converts numbers to and from their big-endian byte form.
 */
public class ByteArrayUtility {

    public static byte[] toByteArray( short value ) {
        return toBytes( value, 2 );
    }

    public static byte[] toByteArray( int value ) {
        return toBytes( value, 4 );
    }

    public static byte[] toByteArray( long value ) {
        return toBytes( value, 8 );
    }

    public static byte[] toByteArray( float value ) {
        return toByteArray( Float.floatToIntBits( value ) );
    }

    public static short toShort( byte[] array, int offset ) {
        return (short) fromBytes( array, offset, 2 );
    }

    public static int toInteger( byte[] array, int offset ) {
        return (int) fromBytes( array, offset, 4 );
    }

    public static float toFloat( byte[] array, int offset ) {
        return Float.intBitsToFloat( toInteger( array, offset ) );
    }

    /** @return true if the length bytes from offset on are all zero */
    public static boolean isBytesZero( byte[] array, int offset, int length ) {
        // A length of 0 returns true. A range that runs past the array throws
        // ArrayIndexOutOfBoundsException.
        for( int i = offset; i < offset + length; i++ ) {
            if( array[i] != 0 ) return false;
        }
        return true;
    }

    public static void setBytesZero( byte[] array, int offset, int length ) {
        java.util.Arrays.fill( array, offset, offset + length, (byte) 0 );
    }

    private static byte[] toBytes( long value, int size ) {
        byte[] result = new byte[size];
        // Fills from the last index backward, so the least significant byte lands last: for size
        // 2, 0x0102 gives {1, 2}. Bits above the size are dropped, and a negative value keeps only
        // its low bytes.
        for( int i = size - 1; i >= 0; i-- ) {
            result[i] = (byte) value;
            value >>= 8;
        }
        return result;
    }

    private static long fromBytes( byte[] array, int offset, int size ) {
        long value = 0;
        for( int i = offset; i < offset + size; i++ ) {
            // Masking with 0xFF stops sign extension. {FF,FF,FF,FE} builds 0xFFFFFFFE, which the
            // cast in toInteger turns into -2.
            value = ( value << 8 ) | ( array[i] & 0xFF );
        }
        return value;
    }
}
