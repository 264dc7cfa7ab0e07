/*
 * Marks an address as belonging to the underlay and reports its kind and whether it is used for
 * unicast, multicast or both.
 */
package dradadex;

/**
 * An address in the underlay network, such as an IP address and port or a
 * Bluetooth MAC address.
 */
public interface I_UnderlayAddress extends I_Address {

  /** The kind of underlay address. */
  public enum AddressType {
    Bluetooth, Bluecove, INETV4AndOnePort, INETV4AndTwoPorts, INETV6AndOnePort
  }

  /** Whether an address is used for unicast, multicast, or both. */
  public enum AddressClass {
    Unicast, Multicast, UnicastAndMulticast
  }

  public AddressType getAddressType();

  public AddressClass getAddressClass();

  /**
   * Overrides the class the address was given when it was built.
   */
  public void setAddressClass(AddressClass addressclass);
}
