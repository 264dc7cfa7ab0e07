/*
 * Receives each monitoring message the receive thread gets.
 */
package dradadex.MonitorAndControl;

/**
 * Called by the receive thread with each monitoring message received.
 */
public interface I_ReceiveCallback
{
  public void receiveMessage(MonMessage message);
}
