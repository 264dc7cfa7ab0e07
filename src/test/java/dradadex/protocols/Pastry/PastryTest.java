/*
 * Tests the Pastry extension. It checks the Version banner, and the parsing of
 * Pastry_LogicalAddress in its text, byte and NodeId forms along with its ordering. It also checks
 * Pastry_Message encoding and restoreMessage decoding of back-to-back messages from one buffer
 * with a shared cursor, including absent source or destination, truncated input, a hash mismatch
 * and a bad first byte. Finally it checks that a DradaDexMessage carried in a PASTRY_ENCAPSULATED
 * message comes back intact.
 */
package dradadex.protocols.Pastry;

import static org.junit.Assert.*;

import dradadex.I_InterfaceAddress;
import dradadex.adapters.UnicastAdapter;
import dradadex.util.ByteArrayUtility;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

import rice.pastry.NodeId;

public class PastryTest
{
    static final UnicastAdapter adapter = new UnicastAdapter("realm", "udp", "if0");
    /**
     * Encoder and decoder must be given the same HASH; restoreMessage refuses a different value.
     */
    static final int HASH = 1234;

    @Test
    public void versionPrintsItsBanner()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buffer.toString().startsWith("Pastry Extensions: Version \"devuser-20060626\""));
    }

    @Test
    public void logicalAddressFormsAgree()
    {
        Pastry_LogicalAddress a = new Pastry_LogicalAddress("0102");
        // Text "0102" is stored reversed, with byte 0 being 0x02 and byte 1 being 0x01, in a
        // 20-byte array. A NodeId built from {2, 1} is equal to it, so NodeId bytes use the same
        // order.
        assertEquals(2, a.toByteArray()[0]);
        assertEquals(1, a.toByteArray()[1]);
        assertEquals(20, a.toByteArray().length);
        // The angle brackets and the 0x prefix are both optional, and toString output parses back
        // to an equal address.
        assertEquals(a, new Pastry_LogicalAddress("<0x0102>"));
        assertEquals(a, new Pastry_LogicalAddress("<0102>"));
        assertEquals(a, new Pastry_LogicalAddress("0x0102"));
        assertEquals(a, new Pastry_LogicalAddress(a.toString()));
        assertEquals(a, new Pastry_LogicalAddress(new NodeId(new byte[] { 2, 1 })));
        assertEquals(a.hashCode(), new Pastry_LogicalAddress(a.toByteArray()).hashCode());

        Pastry_LogicalAddress b = new Pastry_LogicalAddress("FF01");
        // FF01 exceeds 0102 in either byte order. An equal copy is not greater, so the comparison
        // is strict.
        assertTrue(b.greaterThan(a));
        assertFalse(a.greaterThan(b));
        assertFalse(a.greaterThan(new Pastry_LogicalAddress(a)));
        try {
            // 'G' is not a hex digit, so parsing throws NumberFormatException.
            new Pastry_LogicalAddress("0x01G2");
            fail();
        } catch (NumberFormatException expected) { }
    }

    private static Pastry_AddressPair pair(String la, int port)
    {
        I_InterfaceAddress ia = adapter.createInterfaceAddress("127.0.0.1:" + port + "/realm/udp/if0");
        return new Pastry_AddressPair(ia, new Pastry_LogicalAddress(la));
    }

    @Test
    public void messagesRoundTripThroughBytes() throws Exception
    {
        Pastry_Message full = new Pastry_Message((byte) 2, Pastry_Message.LEAFSET_REQUEST, HASH,
            pair("0A", 5000), pair("0B", 6000), new byte[] { 9, 8, 7 });
        Pastry_Message noDst = new Pastry_Message((byte) 0, Pastry_Message.NODE_ID_REQUEST, HASH,
            pair("0C", 7000), null, (byte[]) null);
        byte[] first = full.toByteArray();
        byte[] second = noDst.toByteArray();
        // The last 3 bytes are the payload; the rest holds the header, the hash and both address
        // pairs.
        assertEquals(3 + 5 + 52 + 4 + 3, first.length);
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);

        // begin is an in/out cursor. restoreMessage reads from begin[0] and moves it past the
        // message it returns, so two calls read the two messages in turn.
        int[] begin = { 0 };
        Pastry_Message back = Pastry_Message.restoreMessage(both, begin, both.length, adapter, HASH);
        assertEquals(first.length, begin[0]);
        assertEquals(0x62, back.getProtocolNumber());
        assertEquals(Pastry_Message.LEAFSET_REQUEST, back.getType());
        assertEquals(full.getSrcIA(), back.getSrcIA());
        assertEquals(full.getDstIA(), back.getDstIA());
        assertEquals(full.getDstLA(), back.getDstLA());
        assertTrue(Arrays.equals(new byte[] { 9, 8, 7 }, back.getPayload()));

        Pastry_Message back2 = Pastry_Message.restoreMessage(both, begin, both.length, adapter, HASH);
        assertEquals(both.length, begin[0]);
        assertEquals(noDst.getSrcLA(), back2.getSrcLA());
        // The second message was built without a destination or payload, and both come back null.
        assertNull(back2.getDst());
        assertNull(back2.getPayload());

        int[] start = { 0 };
        // For 40 bytes, or a limit one byte short of the message, restoreMessage returns null. The
        // cursor stays at 0, so the same start can be read again once more bytes arrive.
        assertNull(Pastry_Message.restoreMessage(Arrays.copyOf(first, 40), start, 40, adapter, HASH));
        // the payload's last byte is not yet valid, though the array holds more
        assertNull(Pastry_Message.restoreMessage(Arrays.copyOf(first, 80), start, first.length - 1, adapter, HASH));
        assertEquals(0, start[0]);
        try {
            // A hash that differs from the encoder's throws IllegalArgumentException.
            Pastry_Message.restoreMessage(first, start, first.length, adapter, HASH + 1);
            fail();
        } catch (IllegalArgumentException expected) { }
        // Overwriting the first byte with 0x12 makes the message unreadable, and restoreMessage
        // throws.
        first[0] = 0x12;
        try {
            Pastry_Message.restoreMessage(first, start, first.length, adapter, HASH);
            fail();
        } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void pairWithoutLogicalAddressTakesOnlyItsZeroBytes() throws Exception
    {
        // A pair with no logical address is written shorter. restoreMessage gives no source for
        // it, yet the next message in the buffer still starts at the right offset.
        Pastry_AddressPair bare = new Pastry_AddressPair(pair("0A", 5000).getInterfaceAddress(), null);
        byte[] first = new Pastry_Message((byte) 0, Pastry_Message.NODE_ID_REQUEST, HASH, bare, pair("0B", 6000), (byte[]) null).toByteArray();
        assertEquals(3 + 5 + 40 + 6 + 4, first.length);
        byte[] second = new Pastry_Message((byte) 0, Pastry_Message.NODE_ID_REQUEST, HASH, pair("0C", 7000), null, (byte[]) null).toByteArray();
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        int[] begin = { 0 };
        Pastry_Message back = Pastry_Message.restoreMessage(both, begin, both.length, adapter, HASH);
        assertNull(back.getSrc());
        assertEquals(new Pastry_LogicalAddress("0B"), back.getDstLA());
        assertEquals(new Pastry_LogicalAddress("0C"), Pastry_Message.restoreMessage(both, begin, both.length, adapter, HASH).getSrcLA());
    }

    @Test
    public void encapsulatedMessageGivesBackItsDradaDexMessage() throws Exception
    {
        byte[] body = { 'h', 'i' };
        byte[] bytes = new byte[10];
        // A DradaDexMessage is built here as MARK, then the body length 2, then the body, ten
        // bytes in all. The bare body, without mark and length, is refused with IOException.
        System.arraycopy(ByteArrayUtility.toByteArray(DradaDexMessage.MARK), 0, bytes, 0, 4);
        System.arraycopy(ByteArrayUtility.toByteArray(2), 0, bytes, 4, 4);
        System.arraycopy(body, 0, bytes, 8, 2);
        Pastry_Message m = new Pastry_Message((byte) 1, Pastry_Message.PASTRY_ENCAPSULATED, HASH,
            pair("01", 5000), null, new DradaDexMessage(bytes));
        byte[] wire = m.toByteArray();
        Pastry_Message back = Pastry_Message.restoreMessage(wire, new int[] { 0 }, wire.length, adapter, HASH);
        assertTrue(Arrays.equals(bytes, back.getDradaDexMessage().toByteArray()));
        assertEquals("dradadex.protocols.Pastry.DradaDexMessage", back.toString());
        try {
            new DradaDexMessage(body);
            fail();
        } catch (java.io.IOException expected) { }
    }
}
