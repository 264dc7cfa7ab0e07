package dradadex;

/**
 * What an overlay socket calls of its message store.
 */
public interface I_MessageStore {

  /**
   * Hands a message that the application sends to the store.
   */
  public void sendMessage(OL_Message message);

  /**
   * Called when a timer that the store set through the socket expires.
   */
  public void timerExpired(Object timerID);
}
