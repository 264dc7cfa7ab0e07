package dradadex.interfaces;

import dradadex.I_UnderlayAddress;

/**
 * The upcall through which an IP interface hands each packet it receives to
 * its owner.
 */
public interface I_InterfaceUpcall {

  /**
   * @param data the packet's bytes
   * @param sender the address the packet came from
   */
  public void packetReceived(byte[] data, I_UnderlayAddress sender);
}
