/*
 * Represents a point as two ints, written into 8 bytes with x in bytes 0 to 3 and y in bytes 4 to
 * 7, each taken from ByteArrayUtility.toByteArray. Ordering compares x first and y only on a tie;
 * equality and hashing use both coordinates.
 */
package dradadex.protocols.DT;

import dradadex.I_Address;
import dradadex.I_LogicalAddress;
import dradadex.util.ByteArrayUtility;

/**
 * A logical address of the DT protocol: a point (x, y) in the plane.
 * Addresses order by x, then by y.
 */
public class DT_LogicalAddress implements I_LogicalAddress
{
    public static final int ADDRESS_SIZE = 8;

    private int x;
    private int y;

    public DT_LogicalAddress(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public byte[] toByteArray()
    {
        byte[] array = new byte[ADDRESS_SIZE];
        System.arraycopy(ByteArrayUtility.toByteArray(x), 0, array, 0, 4);
        System.arraycopy(ByteArrayUtility.toByteArray(y), 0, array, 4, 4);
        return array;
    }

    public int getSize()
    {
        return ADDRESS_SIZE;
    }

    public boolean greaterThan(I_Address addr)
    {
        // Any other address type fails the cast with a ClassCastException; (3,5) is greater than
        // (3,2), but (2,9) is not greater than (3,0).
        DT_LogicalAddress other = (DT_LogicalAddress) addr;
        return x > other.x || (x == other.x && y > other.y);
    }

    public boolean equals(Object obj)
    {
        return obj instanceof DT_LogicalAddress
            && x == ((DT_LogicalAddress) obj).x && y == ((DT_LogicalAddress) obj).y;
    }

    public int hashCode()
    {
        // (1,2) hashes to 31 + 2 = 33; equal points always hash alike.
        return 31 * x + y;
    }

    public String toString()
    {
        return "(" + x + "," + y + ")";
    }
}
