/*
 * Stand-in for FreePastry's rice.pastry.NodeId, which no package registry
 * serves. Written from what dradadex.protocols.Pastry.Pastry_LogicalAddress
 * calls, and nothing more: a 160-bit node id held as 20 bytes, least
 * significant byte first.
 */
package rice.pastry;

import java.util.Arrays;

public class NodeId implements Comparable
{
    /** The number of bytes of a node id. */
    private static final int SIZE = 20;

    private byte[] id = new byte[SIZE];

    /**
     * @param bytes the id, least significant byte first; shorter arrays are
     *        padded with zero high bytes
     */
    public NodeId(byte[] bytes)
    {
        if (bytes.length > SIZE)
            throw new IllegalArgumentException("A node id has at most " + SIZE + " bytes");
        System.arraycopy(bytes, 0, id, 0, bytes.length);
    }

    /** @return a copy of the id's bytes */
    public byte[] copy()
    {
        return id.clone();
    }

    public boolean equals(Object obj)
    {
        return obj instanceof NodeId && Arrays.equals(id, ((NodeId) obj).id);
    }

    public int hashCode()
    {
        return Arrays.hashCode(id);
    }

    /** Compares the ids as unsigned numbers. */
    public int compareTo(Object obj)
    {
        byte[] other = ((NodeId) obj).id;
        for (int i = SIZE - 1; i >= 0; i--)
        {
            int difference = (id[i] & 0xFF) - (other[i] & 0xFF);
            if (difference != 0)
                return difference;
        }
        return 0;
    }

    /** @return "&lt;0x...&gt;", the most significant byte first */
    public String toString()
    {
        // This stub writes all 40 hex digits, most significant first, whereas FreePastry's own ids
        // print only their leading digits followed by "..>".
        StringBuffer buffer = new StringBuffer("<0x");
        for (int i = SIZE - 1; i >= 0; i--)
        {
            int v = id[i] & 0xFF;
            if (v < 16)
                buffer.append('0');
            buffer.append(Integer.toHexString(v).toUpperCase());
        }
        return buffer.append('>').toString();
    }
}
