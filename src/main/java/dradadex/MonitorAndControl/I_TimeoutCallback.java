/*
 * Told of each monitoring request that timed out.
 */
package dradadex.MonitorAndControl;

/**
 * Called by the receive thread when a monitoring request times out.
 */
public interface I_TimeoutCallback
{
  public void timeoutMessage(MonMessage message);
}
