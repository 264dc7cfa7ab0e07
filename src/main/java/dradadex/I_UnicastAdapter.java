package dradadex;

/**
 * The unicast adapter of a node: its clock, and the interface addresses it
 * reads from text and from bytes.
 */
public interface I_UnicastAdapter {

  /**
   * @return the adapter's clock, in ms
   */
  public long getCurrentTime();

  /**
   * Reads the text that an interface address's toString() prints.
   *
   * @return the address, or null for text that cannot be read
   */
  public I_InterfaceAddress createInterfaceAddress(String address);

  /**
   * Reads the bytes that an interface address's toByteArray() wrote.
   *
   * @return the address; its getSize() is the number of bytes read
   */
  public I_InterfaceAddress createInterfaceAddress(byte[] array, int offset);
}
