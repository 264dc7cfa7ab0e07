/*
 * Filters each stream's messages before one downstream callback. The FSM unique id of a message
 * gives a stream id and a 64-bit sequence number. A message is passed on only if its sequence is
 * above the highest one already passed for that stream. Gaps are not waited for, so after 3 and 5
 * a late 4 is dropped.
 */
package dradadex.streaming;

import dradadex.FSM.FSM_Extension;
import dradadex.I_ReceiveCallback;
import dradadex.OL_Message;
import dradadex.util.ByteArrayUtility;

import java.util.HashMap;

/**
 * The receiver of a stream service: hands the messages of each stream on to
 * the receiver it is built with, in sequence order. A message whose sequence
 * number is not above the last one handed on for its stream arrived late or
 * twice, and is dropped.
 */
public class StreamManager implements I_ReceiveCallback {

    private I_ReceiveCallback receiver;

    /** The last sequence number handed on, by stream id */
    private HashMap lastSequence = new HashMap();

    public StreamManager(I_ReceiveCallback receiver) {
        this.receiver = receiver;
    }

    public synchronized void receiveMessage(OL_Message message) {
        // the unique id of a stream message is its stream id and its sequence number
        byte[] id = ((FSM_Extension) message.getFirstExtensionByType(FSM_Extension.TYPE)).getUniqueID();
        // Bytes 0 to 3 name the stream and bytes 4 to 11 hold the sequence, so the unique id must
        // be at least 12 bytes long.
        Integer stream = Integer.valueOf(ByteArrayUtility.toInteger(id, 0));
        // The low word is masked so its sign does not spread into the high word. Bytes
        // 0,0,0,1,FF,FF,FF,FF give 0x1FFFFFFFF, not -1.
        long sequence = ((long) ByteArrayUtility.toInteger(id, 4) << 32) | (ByteArrayUtility.toInteger(id, 8) & 0xFFFFFFFFL);
        Long last = (Long) lastSequence.get(stream);
        // The first message of a stream always passes. The method is synchronized so that this
        // check and the update after it are one step for concurrent callers.
        if (last != null && sequence <= last.longValue()) return;
        lastSequence.put(stream, Long.valueOf(sequence));
        receiver.receiveMessage(message);
    }
}
