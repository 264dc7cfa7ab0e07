/*
 * Represents an overlay message and writes it as bytes. A message keeps three optional logical
 * addresses, a delivery mode, a hop limit, and extensions in the order they were added. The
 * service id and the payload are not fields. They are looked up among the extensions by type, so
 * they exist only if a matching extension was added. toByteArray() writes the header, then each
 * address with a one-byte length, then each extension as type, two-byte length and bytes.
 */
package dradadex;

import dradadex.FSM.FSM_Extension;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * A message of the overlay: its source and destination logical addresses,
 * the hop it last came from, its delivery mode (1: from its root down the
 * tree, 3: unicast to its destination), and its extensions.
 */
public class OL_Message implements I_Message {

  private I_LogicalAddress sourceAddress;
  private I_LogicalAddress destinationAddress;
  private I_LogicalAddress previousHopAddress;
  /**
   * Starts at 3, so a new message is unicast unless the mode is set.
   */
  private byte deliveryMode = 3;
  /**
   * No setter exists, so every message written here carries 64.
   */
  private byte hopLimit = 64;
  private Vector extensions = new Vector();

  public OL_Message(I_LogicalAddress sourceAddress) {
    this.sourceAddress = sourceAddress;
  }

  public void addExtension(OL_Extension extension) {
    extensions.addElement(extension);
  }

  /**
   * @return the first extension of the type, or null
   */
  public OL_Extension getFirstExtensionByType(byte type) {
    // Scans in the order of addition, so if a type was added twice, the first one wins.
    for (int i = 0; i < extensions.size(); i++) {
      OL_Extension extension = (OL_Extension) extensions.elementAt(i);
      if (extension.getExtensionType() == type) {
        return extension;
      }
    }
    return null;
  }

  /**
   * @return the service id of the FSM extension, or 0 (no service) without one
   */
  public short getServiceIdentifier() {
    // Requires the extension of FSM_Extension.TYPE to be an FSM_Extension, or the cast throws.
    FSM_Extension fsm = (FSM_Extension) getFirstExtensionByType(FSM_Extension.TYPE);
    return fsm == null ? 0 : fsm.getFSMID();
  }

  /**
   * @return the payload, or null without a payload extension
   */
  public byte[] getPayload() {
    OL_Extension payload = getFirstExtensionByType(PayloadExtension.TYPE);
    return payload == null ? null : payload.toByteArray();
  }

  public I_LogicalAddress getSourceAddress() {
    return sourceAddress;
  }

  public void setSourceAddress(I_LogicalAddress address) {
    sourceAddress = address;
  }

  public I_LogicalAddress getDestinationAddress() {
    return destinationAddress;
  }

  public void setDestinationAddress(I_LogicalAddress address) {
    destinationAddress = address;
  }

  public I_LogicalAddress getPreviousHopAddress() {
    return previousHopAddress;
  }

  public void setPreviousHopAddress(I_LogicalAddress address) {
    previousHopAddress = address;
  }

  public byte getDeliveryMode() {
    return deliveryMode;
  }

  public void setDeliveryMode(byte mode) {
    deliveryMode = mode;
  }

  public byte getHopLimit() {
    return hopLimit;
  }

  /**
   * The delivery mode and hop limit; the source, destination and previous
   * hop addresses, each as its size and bytes (size 0 for none); then each
   * extension as its type, its size in two bytes, and its bytes.
   */
  public byte[] toByteArray() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(deliveryMode);
    out.write(hopLimit);
    I_LogicalAddress[] addresses = { sourceAddress, destinationAddress, previousHopAddress };
    for (int i = 0; i < addresses.length; i++) {
      byte[] bytes = addresses[i] == null ? new byte[0] : addresses[i].toByteArray();
      // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each address length takes
      // one byte. A null address is written as length 0 with no bytes.
      out.write(bytes.length);
      out.write(bytes, 0, bytes.length);
    }
    for (int i = 0; i < extensions.size(); i++) {
      OL_Extension extension = (OL_Extension) extensions.elementAt(i);
      byte[] bytes = extension.toByteArray();
      out.write(extension.getExtensionType());
      // The two bytes are the length, high byte first. Example: a 300-byte payload (0x012C) is
      // written as type 2, then 1, then 44, then the 300 bytes. With a 6-byte source and no other
      // addresses, the whole message is 3, 64, 6, the six bytes, 0, 0, and then that extension:
      // 314 bytes.
      out.write(bytes.length >> 8);
      out.write(bytes.length);
      out.write(bytes, 0, bytes.length);
    }
    return out.toByteArray();
  }

  public String toString() {
    return "OL_Message(service " + getServiceIdentifier() + ", " + sourceAddress + " -> "
        + destinationAddress + ", mode " + deliveryMode + ")";
  }
}
