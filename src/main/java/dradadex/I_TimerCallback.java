package dradadex;

/**
 * Called when a timer that was set with this callback expires.
 */
public interface I_TimerCallback {

  /**
   * @param id the id the timer was set with
   */
  public void timerExpired(Object id);
}
