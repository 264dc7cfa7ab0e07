/*
 * Checks raw bytes against the message framing and keeps a private copy of them, handing out a
 * fresh copy on each read so that callers cannot alter the stored bytes.
 */
package dradadex.protocols.Pastry;

import dradadex.util.ByteArrayUtility;

import java.io.IOException;

/**
 * The middleware message that a PASTRY_ENCAPSULATED Pastry_Message carries.
 * Its bytes are a 4-byte mark, the 4-byte length of the body, and the body.
 */
class DradaDexMessage
{
    /** The mark that opens every DradaDexMessage: "DDXM". */
    static final int MARK = 0x4444584D;

    private byte[] bytes;

    /**
     * Rebuilds a message from its bytes.
     *
     * @throws IOException if the bytes are not a DradaDexMessage
     */
    public DradaDexMessage(byte[] bytes) throws IOException
    {
        // The length field must match the body exactly: 13 bytes pass only if bytes 4 to 7 hold 5;
        // null or fewer than 8 bytes also fail.
        if (bytes == null || bytes.length < 8 || ByteArrayUtility.toInteger(bytes, 0) != MARK
            || ByteArrayUtility.toInteger(bytes, 4) != bytes.length - 8)
            throw new IOException("The bytes are not a DradaDexMessage");
        this.bytes = bytes.clone();
    }

    public byte[] toByteArray()
    {
        return bytes.clone();
    }
}
