/*
 * Holds the FSM extension as one byte array: the service id big-endian in bytes 0 and 1, the type
 * in byte 2, and the message id after that. The getters decode these fields from the array. The
 * root is kept only in the object and is not part of toByteArray.
 */
package dradadex.FSM;

import dradadex.I_LogicalAddress;
import dradadex.OL_Extension;

/**
 * The FSM extension (type 1) of an overlay message: the id of the service
 * whose state machine handles the message, the control message type, and
 * the message's id within the service (a random number and a counter, or a
 * stream id and a sequence number), which keys the message's state machine
 * in the message store.
 */
public class FSM_Extension extends OL_Extension {

  public static final byte TYPE = 1;

  /** The stream id of the naming stream. */
  public static final byte[] NAMING_STREAM_ID = { 0, 0, 0, 0 };

  private byte[] bytes;
  private I_LogicalAddress root;

  /**
   * @param bytes the service id (2 bytes), the message type (1 byte), then
   *        the message id
   */
  public FSM_Extension(byte[] bytes) {
    // The array is kept and returned by toByteArray without a copy. The root stays null on this
    // path.
    this.bytes = bytes;
  }

  public FSM_Extension(short serviceID, byte type, byte[] msgID, byte deliveryMode,
                       I_LogicalAddress root) {
    bytes = new byte[3 + msgID.length];
    // Writes the high byte first. For example, service id 0x0102 gives bytes 1, 2.
    bytes[0] = (byte) (serviceID >>> 8);
    bytes[1] = (byte) serviceID;
    bytes[2] = type;
    System.arraycopy(msgID, 0, bytes, 3, msgID.length);
    // the delivery mode is the message's own
    this.root = root;
  }

  public byte getExtensionType() {
    return TYPE;
  }

  public byte[] toByteArray() {
    return bytes;
  }

  /** @return the service id */
  public short getFSMID() {
    // Masks both bytes so sign extension cannot spread. Bytes 0xFF, 0x01 give 0xFF01, which is
    // -255 as a short.
    return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
  }

  /** @return the message type: -128, or a control type */
  public byte getType() {
    return bytes[2];
  }

  /** @return the message id within the service */
  public byte[] getUniqueID() {
    // Returns a fresh copy, so callers cannot change the stored id.
    byte[] id = new byte[bytes.length - 3];
    System.arraycopy(bytes, 3, id, 0, id.length);
    return id;
  }

  /** @return the root given to the constructor, or null */
  public I_LogicalAddress getRoot() {
    return root;
  }
}
