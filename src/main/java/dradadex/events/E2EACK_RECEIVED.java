/*
 * Carries the id of the acknowledged message; the array is kept and returned as given, not copied.
 */
package dradadex.events;

/**
 * The destination acknowledged a message end to end. It carries the message's unique id.
 */
public class E2EACK_RECEIVED extends NOTIFICATION_EVENT {

  private byte[] messageID;

  public E2EACK_RECEIVED(byte[] messageID) {
    this.messageID = messageID;
  }

  /**
   * @return the unique id of the message the event is about
   */
  public byte[] getMessageID() {
    return messageID;
  }
}
