/*
 * Extends a network address with the substrate address it lies on and with its byte form, whose
 * length getSize() reports.
 */
package dradadex;

import dradadex.address.SubstrateAddress;

/**
 * The address of one network interface of a node: a substrate address
 * (an underlay address in a realm, for a protocol) and the interface's id.
 * Equal by value.
 */
public interface I_InterfaceAddress extends I_NetworkAddress {

  public SubstrateAddress getSubstrateAddress();

  public byte[] toByteArray();

  /**
   * @return the number of bytes of toByteArray()
   */
  public int getSize();
}
