/*
 * The application implements this to get its service's messages.
 */
package dradadex;

/**
 * The application's receiver of the messages of a service.
 */
public interface I_ReceiveCallback {

  public void receiveMessage(OL_Message message);
}
