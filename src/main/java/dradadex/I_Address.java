/*
 * The common form of every address: its bytes, their count, and an order between addresses.
 */
package dradadex;

/**
 * An address of any kind: it has a byte form and an order.
 */
public interface I_Address {

  public byte[] toByteArray();

  /**
   * @return the number of bytes of toByteArray()
   */
  public int getSize();

  /**
   * @return true if this address orders after addr
   */
  public boolean greaterThan(I_Address addr);
}
