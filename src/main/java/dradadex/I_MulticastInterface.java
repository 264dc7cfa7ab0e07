package dradadex;

/**
 * An interface that sends messages to a multicast group.
 */
public interface I_MulticastInterface {

  /**
   * @return the address of the group
   */
  public I_UnderlayAddress getMulticastAddress();

  /**
   * Sends the message to the group.
   */
  public void sendMulticastMessage(I_Message msg);
}
