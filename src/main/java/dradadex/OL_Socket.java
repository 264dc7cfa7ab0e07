/*
 * Gives the application a socket with a logical address on the overlay. Messages it creates carry
 * that address as their source, and it sends them through the MessageStore it builds and owns.
 * Timers are delegated to the UnicastAdapter, which calls back the callback given in setTimer.
 * When the socket itself is that callback, only ids of type Socket_Timer_ID are unwrapped and
 * passed to the store, and any other id is ignored.
 */
package dradadex;

import dradadex.FSMSCXML.MessageStore;
import dradadex.adapters.UnicastAdapter;

/**
 * The application's socket on the overlay: it has a logical address,
 * creates messages, and sends them through the message store it owns. Its
 * timers run on the unicast adapter; it routes the message store's timers
 * back to the store.
 */
public class OL_Socket implements I_TimerCallback {

  private UnicastAdapter adapter;
  private I_LogicalAddress logicalAddress;
  private MessageStore messageStore;

  public OL_Socket(DradaDexConfig config, UnicastAdapter adapter, I_LogicalAddress logicalAddress) {
    this.adapter = adapter;
    this.logicalAddress = logicalAddress;
    // Comes last, so the adapter and logical address are already set when the store gets this
    // socket during its own construction.
    messageStore = new MessageStore(this, config);
  }

  public MessageStore getMessageStore() {
    return messageStore;
  }

  public I_LogicalAddress getLogicalAddress() {
    return logicalAddress;
  }

  /**
   * @return a message from this socket
   */
  public OL_Message createMessage() {
    return new OL_Message(logicalAddress);
  }

  /**
   * @return a message from this socket, with a payload extension
   */
  public OL_Message createMessage(byte[] payload) {
    OL_Message message = createMessage();
    // The payload becomes the message's type-2 extension, which getPayload() returns.
    message.addExtension(new PayloadExtension(payload));
    return message;
  }

  /**
   * Sends the message through the message store.
   */
  public void send(OL_Message message) {
    messageStore.sendMessage(message);
  }

  public void setTimer(Object id, long delay, I_TimerCallback callback) {
    adapter.setTimer(id, delay, callback);
  }

  public void clearTimer(Object id) {
    adapter.clearTimer(id);
  }

  /**
   * @return the ms left on the timer, or -1 if none is set
   */
  public long getTimer(Object id) {
    return adapter.getTimer(id);
  }

  /**
   * Hands the message store's timers back to it.
   */
  public void timerExpired(Object id) {
    // A Socket_Timer_ID is unwrapped to its Timer_ID before it goes to the store; any other id is
    // dropped.
    if (id instanceof Socket_Timer_ID) {
      messageStore.timerExpired(((Socket_Timer_ID) id).getTimerID());
    }
  }
}
