/*
 * The base of every typed block of bytes a message carries. Subclasses supply a type byte and
 * their bytes.
 */
package dradadex;

/**
 * An extension of an overlay message: a typed block of bytes that the
 * message carries.
 */
public abstract class OL_Extension {

  /**
   * @return the extension's type: 1 for the FSM extension, 2 for the payload
   */
  public abstract byte getExtensionType();

  public abstract byte[] toByteArray();

  /**
   * @return the number of bytes of toByteArray()
   */
  public int getSize() {
    // Builds the whole byte form just to measure it.
    return toByteArray().length;
  }
}
