/*
 * Carries a message's payload bytes as its type-2 extension.
 */
package dradadex;

/**
 * The extension (type 2) that carries an overlay message's payload.
 */
public class PayloadExtension extends OL_Extension {

  public static final byte TYPE = 2;

  private byte[] payload;

  public PayloadExtension(byte[] payload) {
    this.payload = payload;
  }

  public byte getExtensionType() {
    return TYPE;
  }

  public byte[] toByteArray() {
    // Returns the array itself, not a copy.
    return payload;
  }
}
