/*
 * Wraps a part number and that part's Timer_ID into one timer id. Two wrappers of equal parts and
 * Timer_IDs are equal and hash alike, so a new one finds the timer set earlier.
 */
package dradadex;

/**
 * The id under which a socket sets a timer for one of its parts: the part's
 * number (0 for the message store) and the part's own timer id. Equal by
 * value.
 */
public class Socket_Timer_ID {

  private int part;
  private Timer_ID timerID;

  public Socket_Timer_ID(int part, Timer_ID timerID) {
    this.part = part;
    this.timerID = timerID;
  }

  public Timer_ID getTimerID() {
    return timerID;
  }

  public boolean equals(Object o) {
    return o instanceof Socket_Timer_ID && part == ((Socket_Timer_ID) o).part
        && timerID.equals(((Socket_Timer_ID) o).timerID);
  }

  public int hashCode() {
    // Uses the same fields as equals, so equal ids always share a hash.
    return part ^ timerID.hashCode();
  }
}
