package dradadex.protocols.Pastry;

import dradadex.I_InterfaceAddress;
import dradadex.I_Message;
import dradadex.I_UnicastAdapter;
import dradadex.util.ByteArrayUtility;

import java.io.IOException;

/** Specification of the messages used in Pastry */
class Pastry_Message
    implements I_Message
{
    static final boolean debug = false;

    ////////////////////////////////////////////
    //
    //         static constants
    //
    ////////////////////////////////////////////

    public static final byte NODE_ID_REQUEST    = 0x01;
    /**
     * Request and response codes come in pairs, and each response is its request code plus one.
     */
    public static final byte NODE_ID_RESPONSE   = 0x02;

    public static final byte LEAFSET_REQUEST    = 0x03;
    public static final byte LEAFSET_RESPONSE   = 0x04;

    public static final byte ROUTEROW_REQUEST   = 0x05;
    public static final byte ROUTEROW_RESPONSE  = 0x06;

    public static final byte PASTRY_ENCAPSULATED= 0x07;

    ////////////////////////////////////////////
    //
    //              Protected
    //
    ////////////////////////////////////////////

    /** protocol number of Pastry messages */
    public static final byte PROTONUM_Pastry   = 0x06;

    /** protocol number of this message */
    protected byte Proto_num;

    /** protocol subtype of this message */
    protected byte Proto_sub;

    ////////////////////////////////////////////
    //
    //              Private
    //
    ////////////////////////////////////////////

    /** Type of message */
    private byte type;

    /** A number that is equal for all nodes that participate in the overlay */
    private int overlayHash;

    ////////////////////////////////////////////
    //
    //         Source and Destination addresses
    //
    ////////////////////////////////////////////

    /** Addresses of the source */
    private Pastry_AddressPair Src;

    /** Addresses of the destination */
    private Pastry_AddressPair Dst;

    ////////////////////////////////////////////
    //
    //          payload attribute
    //
    ////////////////////////////////////////////

    /** payload */
    private byte payload[];

    /**
     * sometimes, payload is an entire DradaDexMessage.  If it makes sense to
     * get the inner DradaDexMessage and keep it for later, then here it is...
     */
    private DradaDexMessage dradaDexMessage;

    /**
     * Maps type codes to names for logging. An unknown code yields "UNKNOWN TYPE" and the number
     * instead of failing.
     */
    public static String getStringOfType(int x)
    {
        switch (x) {
            case NODE_ID_REQUEST:
                return "NODE_ID_REQUEST";
            case NODE_ID_RESPONSE:
                return "NODE_ID_RESPONSE";
            case LEAFSET_REQUEST:
                return "LEAFSET_REQUEST";
            case LEAFSET_RESPONSE:
                return "LEAFSET_RESPONSE";
            case ROUTEROW_REQUEST:
                return "ROUTEROW_REQUEST";
            case ROUTEROW_RESPONSE:
                return "ROUTEROW_RESPONSE";
            case PASTRY_ENCAPSULATED:
                return "PASTRY_ENCAPSULATED";
            default:
                return "UNKNOWN TYPE "+x;
        }
    }

    ////////////////////////////////////////////
    //
    //              Methods
    //
    ////////////////////////////////////////////

    /**
     * @param proto_sub from protocol specification
     * @param type for which type of message is this
     * @param overlayhash a number that is the same for all nodes participating in this P2P overlay
     * @param Src source addresses
     * @param Dst destination addresses
     * @param dradaDexMessage an obect that can be coverted to a byte array for transmission
     */
    public Pastry_Message(byte proto_sub, int type,
                          int overlayhash,
                          Pastry_AddressPair Src, Pastry_AddressPair Dst,
                          DradaDexMessage dradaDexMessage)
    {
        // Set before init, because init replaces it with a freshly parsed message when the type is
        // PASTRY_ENCAPSULATED. It keeps this one only if parsing fails.
        this.dradaDexMessage = dradaDexMessage;
        init(proto_sub, type,
             overlayhash,
             Src, Dst,
             dradaDexMessage.toByteArray());
    }

    /**
     * @param proto_sub from protocol specification
     * @param type for which type of message is this
     * @param overlayhash a number that is the same for all nodes participating in this P2P overlay
     * @param Src source addresses
     * @param Dst destination addresses
     * @param payload payload of message to be transmitted
     */
    public Pastry_Message(byte proto_sub, int type,
                          int overlayhash,
                          Pastry_AddressPair Src, Pastry_AddressPair Dst,
                          byte[] payload)
    {
        init(proto_sub, type,
             overlayhash,
             Src, Dst,
             payload);
    }

    /**
     * This init has to be called when creating a new Pastry_Message
     *
     * @param proto_sub protocol subtype
     * @param type for which type of message is this
     * @param overlayhash a number that is the same for all nodes participating in this P2P overlay
     * @param Src source addresses
     * @param Dst destination addresses
     * @param Payload payload of message to be transmitted
     */
    private void init(byte proto_sub, int type,
                      int overlayhash,
                      Pastry_AddressPair Src, Pastry_AddressPair Dst,
                      byte[] Payload)
    {
        // Proto_num is always PROTONUM_Pastry; only the subtype in the low nibble varies.
        this.Proto_num = Pastry_Message.PROTONUM_Pastry;
        this.Proto_sub = proto_sub;

        // Narrowed to one byte, the width of the type field on the wire.
        this.type = (byte) type;
        this.overlayHash = overlayhash;

        this.Src = Src;
        this.Dst = Dst;

        // One side may be null, but not both. A null pair is sent as 20 zero bytes.
        if (Src == null && Dst == null)
            throw new IllegalArgumentException("Both Src and Dst were null in Pastry_Message constructor!");

        this.payload = Payload;

        // A parse failure is only logged. The message is still built, and getDradaDexMessage
        // returns whatever dradaDexMessage held before.
        if (type == Pastry_Message.PASTRY_ENCAPSULATED) {
            //see if we can reconstruct the message
            try {
                dradaDexMessage = new DradaDexMessage(Payload);
            } catch (IOException ioe) {
                System.err.println("Could not reconstruct message in " +
                        "Pastry_Message constructor - will drop!");
            }
        }
    }

    /**
     * If the payload of this Pastry message is a DradaDexMessage, then
     * return it here.  This will *not* be null if type of the message is
     * Pastry_Message.PASTRY_ENCAPSULATED and if the payload can be converted
     * back into a DradaDexMessage
     * @return the DradaDexMessage contained in this Pastry_Message, or null
     * if one could not be restored
     */
    public DradaDexMessage getDradaDexMessage()
    {
        // May be the instance passed to the constructor or one parsed from the payload.
        return dradaDexMessage;             
    }
    
    /**
     * @param array which contains an Netz packet
     * @param beginValidBytes number of first valid byte in array
     * @param endValidBytes number of first invalid byte in array (like in a for loop)
     * @return a reconstruicted PastryMessage or null if cannot be reconstructed.
     *         if return value is not null, beginValidBytes points to beginning of next message
     */
    public static Pastry_Message restoreMessage(byte[] array,
     /*IN OUT*/               int[] beginValidBytes,
                              int  endValidBytes,
                              I_UnicastAdapter adapter,
                              int thisOverlayHash)
    {
        // Wire layout: 1 byte with the protocol number (high nibble) and subtype (low nibble),
        // 2-byte length, 1-byte type, 4-byte overlay hash, source pair, destination pair, 4-byte
        // payload size, then the payload. Each pair is a 20-byte logical address. The adapter's
        // interface address follows it only when those 20 bytes are not all zero.
        Pastry_Message result = null;
        int LA_SIZE = Pastry_LogicalAddress.getSizeStatic();
        int index=beginValidBytes[0];
        // With fewer than 4 available bytes this returns null and leaves beginValidBytes
        // untouched.
        if (endValidBytes - beginValidBytes[0] < 4)
        {
            return null;
        }

        // Only index and array-store errors become null. The IllegalArgumentExceptions for a
        // foreign protocol number or overlay hash reach the caller.
        try {
            //unpack protocol_number
            byte proto_num =  (byte)((array[index] >>  4) & 0xF);
            // The 0xF masks keep both nibbles in 0..15, even for a header byte above 0x7F that the
            // shift sign-extends.
            byte proto_sub =  (byte)(array[index]  & 0xF);
            index++;
            if (proto_num != PROTONUM_Pastry) { //number must indicate a Pastry message
                throw new IllegalArgumentException("Pastry_Message.restoreMessage: " +
                        "protocol umber not PROTONUM_Pastry(" +
                        PROTONUM_Pastry + ") instead it is: "+proto_num);                
            }
            // unpack messagelength
            short length = ByteArrayUtility.toShort(array, index);
            // The length counts type, hash, addresses and payload. It excludes these 3 header
            // bytes and the 4-byte payload size, as written by toByteArray.
            index += 2;

            //now that we know the length, make sure we have enough bytes...
            if (endValidBytes - beginValidBytes[0] < length)
            {
                return null;
            }

            // unpack type
            int type = array[index];
            index++;

            // overlay hash
            int incomingOverlayHash = ByteArrayUtility.toInteger(array, index);
            index += 4;
            // Messages from another overlay are rejected before any address is parsed.
            if (incomingOverlayHash != thisOverlayHash)
                throw new IllegalArgumentException("Message is not of this Overlay("+thisOverlayHash + ") " +
                                                   "instead: " + incomingOverlayHash);

            // source addresses:
            Pastry_AddressPair src = null;

            // logical address
            if (! ByteArrayUtility.isBytesZero(array, index, LA_SIZE))
            {
                // All-zero logical bytes mean no address. In that case no interface address
                // follows, and only 20 bytes are skipped.
                byte[] logicalAddressBytes = new byte[LA_SIZE];
                System.arraycopy(array, index, logicalAddressBytes, 0, LA_SIZE);
                Pastry_LogicalAddress la = new Pastry_LogicalAddress(logicalAddressBytes);
                index += LA_SIZE;

                // physical address
                I_InterfaceAddress pa =
                adapter.createInterfaceAddress(array, index);
                src = new Pastry_AddressPair(pa, la);
                // The interface address length is whatever the adapter reports, so every later
                // offset depends on the adapter.
                index += pa.getSize();
            }
            else // it is zero -> no logical address
                index += LA_SIZE;

            // destination addresses:
            Pastry_AddressPair dst = null;
            // logical address
            if (! ByteArrayUtility.isBytesZero(array, index, LA_SIZE))
            {
                byte[] logicalAddressBytes = new byte[LA_SIZE];
                System.arraycopy(array, index, logicalAddressBytes, 0, LA_SIZE);
                Pastry_LogicalAddress la = new Pastry_LogicalAddress(logicalAddressBytes);
                index += LA_SIZE;

                // physical address
                I_InterfaceAddress pa =
                adapter.createInterfaceAddress(array, index);
                dst = new Pastry_AddressPair(pa, la);
                index += pa.getSize();
            }
            else// it is zero -> no logical address
                index += LA_SIZE;

            // unpack dataLength
            int payloadSize = ByteArrayUtility.toInteger(array, index);
            index += 4;
            // A negative payload size, or one that runs past endValidBytes, gives null before
            // anything is allocated.
            if (payloadSize < 0 || payloadSize > endValidBytes - index)
            {
                System.err.println("Invalid payload size when restoring Pastry Message");
                return null;
            }

            // unpack data
            byte[] payload = null;
            // An empty payload is restored as null. This matches toByteArray, which writes size 0
            // for a null payload.
            if (payloadSize > 0)
            {
                payload = new byte[payloadSize];
                System.arraycopy(array, index, payload, 0, payloadSize);
            }
            index += payloadSize;

            // Advances only on success, to the first byte after this message.
            beginValidBytes[0] = index;

            // The constructor reparses the payload into a DradaDexMessage when the type is
            // PASTRY_ENCAPSULATED.
            result =  new Pastry_Message(proto_sub, type,
                                         incomingOverlayHash,
                                         src, dst,
                                         payload);
        }
        catch (IndexOutOfBoundsException iobe)
        {
            System.err.println("IndexOutOfBoundsException when restoring Pastry Message");
            result = null;
        }
        catch (ArrayStoreException ase)
        {
            System.err.println("ArrayStoreException when restoring Pastry Message");
            result = null;
        }
        return result;
    }

    /**
     * generate a byte Array from Pastry_Message.
     * @return byte array representation of this message
     */
    public byte[] toByteArray()
    {
        // Both logical address slots are always written at 20 bytes each. Interface sizes count
        // only for pairs with a logical address, as serializeAddressPair writes them.
        int LA_SIZE = Pastry_LogicalAddress.getSizeStatic();
        
        // add address lengths + protocol header + footer
        int totalAddressLength = 2 * LA_SIZE +
                                 (Src != null && Src.getPastryLogicalAddress() != null ? Src.getInterfaceAddress().getSize() : 0) + 
                                 (Dst != null && Dst.getPastryLogicalAddress() != null ? 
                                  Dst.getInterfaceAddress().getSize() : 0);

        int payloadLength = payload == null ? 
                            0 : payload.length;

        // For example, no payload and two pairs with 6-byte interface addresses give 3 + 5 + (40 +
        // 12) + 4 = 64 bytes.
        int resultSize = 1+2+
                         1+4+
                         (totalAddressLength)+
                         4+
                         payloadLength;
        
        byte Result[] = new byte[resultSize];        
        int index=0;
        try {
            // pack protocol number
            byte protocol = (byte)((Proto_num << 4) | (Proto_sub & 0xF));
            // Same packing as getProtocolNumber: PROTONUM_Pastry 0x06 with subtype 2 gives 0x62.
            Result[index] = protocol;
            index++;

            // With the example above this is 1 + 4 + 52 = 57. restoreMessage reads it back as the
            // length field.
            short length = (short)(1+4+
                                   (totalAddressLength)+
                                   payloadLength);                         
            System.arraycopy(ByteArrayUtility.toByteArray(length), 0, Result, index, 2);
            index+=2;

            // pack type
            Result[index] = type;
            index++;

            // overlay hash
            System.arraycopy(ByteArrayUtility.toByteArray(overlayHash), 0, Result, index, 4);
            index+=4;

            // pack addresses
            index += serializeAddressPair(Src, Result, index);
            // Source comes before destination, the order restoreMessage reads them in.
            index += serializeAddressPair(Dst, Result, index);

            // pack payload length
            System.arraycopy(ByteArrayUtility.toByteArray(payloadLength), 0, Result, index, 4);
            index+=4;

            // pack payload
            if (payload != null)
                System.arraycopy(payload, 0, Result, index, payloadLength);
        }
        catch (IndexOutOfBoundsException iobe)
        {
            System.err.println(iobe);
            Result = null;
        }
        catch (ArrayStoreException ase)
        {
            System.err.println(ase);
            Result = null;
        }
        return Result;
    }

    /**
     * Writes one address pair at offset and returns the bytes written. That is 20 for a missing
     * pair or logical address, otherwise 20 plus the interface address size.
     */
    private int serializeAddressPair(Pastry_AddressPair pair, byte[] Result, int offset)
    {
        int LA_SIZE = Pastry_LogicalAddress.getSizeStatic();

        int index=offset;
        byte[] logicalAddressBytes;
        Pastry_LogicalAddress pairLogical;

        if (pair != null)
        {
            pairLogical = pair.getPastryLogicalAddress();
            if (pairLogical == null)
            {
                // A pair without a logical address is written as zeros only. Its interface address
                // is not sent, and the pair reads back as absent.
                ByteArrayUtility.setBytesZero(Result, index, LA_SIZE);
                index+= LA_SIZE;
            }
            else
            {
                logicalAddressBytes = pairLogical.toByteArray();
                // Sizes must match getSize, because restoreMessage uses them to locate the
                // following fields.
                if (logicalAddressBytes.length != LA_SIZE)
                    throw new RuntimeException("logicalAddressBytes.length != expectedSize");
                System.arraycopy(logicalAddressBytes, 0, Result, index, LA_SIZE);
                index+= LA_SIZE;
                byte[] interfaceAddressBytes = pair.getInterfaceAddress().toByteArray();
                if (interfaceAddressBytes.length != pair.getInterfaceAddress().getSize())
                    throw new RuntimeException("interfaceAddressBytes.length != expectedSize");
                System.arraycopy(interfaceAddressBytes, 0, Result, index, pair.getInterfaceAddress().getSize());
                index+=pair.getInterfaceAddress().getSize();
            }
        }
        else
        {
            ByteArrayUtility.setBytesZero(Result, index, LA_SIZE);
            index+= LA_SIZE;
        }
        return index-offset;
    }

    /** This must always call Pastry_Message.getStringOfType and return its result!!! */
    public String getLabel()
    {
        return getStringOfType(type);
    }

    /** @return the protocol number for this Pastry  */
    public byte getProtocolNumber()
    {
        return (byte)((Proto_num << 4) | (Proto_sub & 0xF));
    }

    /** @return the protocol number of this message  */
    public byte getProtoNum()
    {
        return Proto_num;
    }

    /** @return the protocol subtype of this message  */
    public byte getProtoSub()
    {
        return Proto_sub;
    }

    /** @return the type of this message  */
    public byte getType()
    {
        return type;
    }

    public int getOverlayHash()
    {
        return overlayHash;
    }

    /** @return the payload of this message  */
    public byte[] getPayload()
    {
        return payload;
    }

    /** @return the source InterfaceAddress of this message  */
    public I_InterfaceAddress getSrcIA()
    {
        return Src == null ? null : Src.getInterfaceAddress();
    }

    /** @return the destination InterfaceAddress of this message  */
    public I_InterfaceAddress getDstIA()
    {
        return Dst == null ? null : Dst.getInterfaceAddress();
    }

    /** @return the source Pastry_LogicalAddress of this message  */
    public Pastry_LogicalAddress getSrcLA()
    {
        return Src == null ? null : Src.getPastryLogicalAddress();
    }

    /** @return the destination LogicalAddress of this message  */
    public Pastry_LogicalAddress getDstLA()
    {
        return Dst == null ? null : Dst.getPastryLogicalAddress();
    }

    /** @return the source of this message */
    public Pastry_AddressPair getSrc()
    {
        return Src;
    }

    /** @return the destination of this message */
    public Pastry_AddressPair getDst()
    {
        return Dst;
    }

    public String toString()
    {
        // Only encapsulated messages are named after their payload class; all others use the type
        // name.
        if (type == PASTRY_ENCAPSULATED)
        {
            if (payload != null)
            {
                if (dradaDexMessage == null)
                {
                    //see if we can reconstruct the type of the message
                    try {
                        // Parsed lazily and cached. On failure it stays null, and the type name is
                        // used instead.
                        dradaDexMessage = new DradaDexMessage(payload);
                    } catch (IOException ioe) {
                    }                    
                }
                //if we have the message....
                if (dradaDexMessage != null)
                {
                    String fullName = dradaDexMessage.getClass().getName();
                    // Keeps the part after '$'. Without a '$', indexOf returns -1 and the full
                    // class name is kept.
                    return fullName.substring(fullName.indexOf('$') + 1);
                }
                else
                {
                    return getStringOfType(type);
                }
            }
            else
                return getStringOfType(type);
        }
        else
            return getStringOfType(type);
    }
}
