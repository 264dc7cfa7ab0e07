/*
 * Wraps a Pastry NodeId as this overlay's logical address, built from raw bytes, from another
 * NodeId or address, or from a hex string. The string form is parsed by hand into bytes and then
 * into a NodeId, while the other constructors pass NodeId.copy() bytes to the byte-array
 * constructor. Equality, hashing, ordering and text all delegate to the NodeId. getSizeStatic
 * gives the fixed width that Pastry_Message reserves for each address slot.
 */
package dradadex.protocols.Pastry;

import dradadex.I_Address;
import dradadex.I_LogicalAddress;

import rice.pastry.NodeId;

public final class Pastry_LogicalAddress
    implements I_LogicalAddress
{
    private NodeId nodeId;

    public Pastry_LogicalAddress(byte bytes[])
    {
    	this.nodeId = new NodeId(bytes);
    }

    public Pastry_LogicalAddress(NodeId nodeId)
    {
    	this(nodeId.copy());
    }
    
    public Pastry_LogicalAddress(String nodeIdStringParam)
        throws NumberFormatException
    {
        String nodeIdString;

        // Strips an optional "<0x...>", "<...>" or "0x" wrapper; both angle forms drop the last
        // character whatever it is.
        if(nodeIdStringParam.startsWith("<0x"))
            nodeIdString = nodeIdStringParam.substring(3, nodeIdStringParam.length() - 1);
        else
        if(nodeIdStringParam.startsWith("<"))
            nodeIdString = nodeIdStringParam.substring(1, nodeIdStringParam.length() - 1);
        else
        if(nodeIdStringParam.startsWith("0x"))
            nodeIdString = nodeIdStringParam.substring(2);
        else
            nodeIdString = nodeIdStringParam;

        // Odd-length input ignores the final digit, and any non-hex digit throws
        // NumberFormatException from Byte.parseByte.
        byte bytes[] = new byte[nodeIdString.length() / 2];
        for(int i = 0; i < bytes.length; i++)
        {
            int sigNibblePos = i * 2;
            int nonSigNibblePos = i * 2 + 1;

            String sigNibbleString = nodeIdString.substring(sigNibblePos, sigNibblePos+1);
            String nonSigNibbleString = nodeIdString.substring(nonSigNibblePos, nonSigNibblePos+1);

            // Pairs fill the array from the end, so "0102" yields bytes {0x02, 0x01}: i=0 sets
            // bytes[1]=0x01, then i=1 sets bytes[0]=0x02.
            bytes[bytes.length - i - 1] = (byte) (Byte.parseByte(sigNibbleString, 16) << 4);
            bytes[bytes.length - i - 1] |= Byte.parseByte(nonSigNibbleString, 16);
        }
        nodeId = new NodeId(bytes);
    }
    public Pastry_LogicalAddress(Pastry_LogicalAddress copy)
    {
    	this(copy.getNodeId().copy());
    }
    
    public NodeId getNodeId()
    {
    	// Returns the stored instance rather than a copy.
    	return nodeId;
    }

    public boolean equals(Object object)
    {
        if (! (object instanceof Pastry_LogicalAddress))
            return false;
        Pastry_LogicalAddress nodeId2 = (Pastry_LogicalAddress) object;

        return nodeId.equals(nodeId2.getNodeId());
    }
    
    /**
     * Returns wether this I_Address is grater than the argument I_Address
     * 
     * @param address
     * @return true if this address is greater than the argument, false otherwise
     */
    public boolean greaterThan(I_Address address)
    {
        // Other address types are rejected rather than compared, and the ordering follows
        // NodeId.compareTo.
        if (! (address instanceof Pastry_LogicalAddress))
        	throw new IllegalArgumentException("Object not of type Pastry_LogicalAddress");
        
            Pastry_LogicalAddress nodeId2 = (Pastry_LogicalAddress) address;

            if (nodeId.compareTo(nodeId2.getNodeId()) > 0)
                return true;
            else
                return false;
    }

    public static int getSizeStatic()
    {
      // Pastry_Message writes and reads exactly this many bytes per logical address slot, and
      // throws if toByteArray's length differs.
      return 20; 
    }

    /** @return the size of this Pastry_LogicalAddress as a byte array */
    public int getSize()
    {
        return getSizeStatic();
    }

    public String toString()
    {
        return nodeId.toString();
    }

    public byte[] toByteArray()
    {
      return nodeId.copy();  
    }
    
	/**
	 * Whenever a class overrides the equals method, you need a hashCode method
	 */
	public int hashCode()
	{
		return nodeId.hashCode();
	}
	
}
