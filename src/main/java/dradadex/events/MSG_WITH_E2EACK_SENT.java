/*
 * Carries the id of a sent message that expects an end-to-end acknowledgement, holding and
 * returning the array as given.
 */
package dradadex.events;

/**
 * A message that asks for an end-to-end acknowledgement was sent. It carries the message's unique id.
 */
public class MSG_WITH_E2EACK_SENT extends NOTIFICATION_EVENT {

  private byte[] messageID;

  public MSG_WITH_E2EACK_SENT(byte[] messageID) {
    this.messageID = messageID;
  }

  /**
   * @return the unique id of the message the event is about
   */
  public byte[] getMessageID() {
    return messageID;
  }
}
