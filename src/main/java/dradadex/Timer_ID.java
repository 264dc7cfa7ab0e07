/*
 * Names one timer by its state machine and an index or key. Two ids are equal when they hold the
 * very same machine and equal keys, so a rebuilt id clears or reads the timer that was set.
 */
package dradadex;

import dradadex.FSMSCXML.MessageStoreGenericFSM;

/**
 * The id of a timer of a state machine: the machine and an index or an
 * object. Equal by value, so that a new id finds the timer that was set.
 */
public class Timer_ID {

  private MessageStoreGenericFSM fsm;
  private Object key;

  public Timer_ID(MessageStoreGenericFSM fsm, int index) {
    // An int index is boxed, so the index 3 equals any key Integer.valueOf(3).
    this(fsm, Integer.valueOf(index));
  }

  public Timer_ID(MessageStoreGenericFSM fsm, Object key) {
    this.fsm = fsm;
    this.key = key;
  }

  public MessageStoreGenericFSM getFSM() {
    return fsm;
  }

  /** @return the index or the object the timer was set with */
  public Object getKey() {
    return key;
  }

  public boolean equals(Object o) {
    return o instanceof Timer_ID && fsm == ((Timer_ID) o).fsm && key.equals(((Timer_ID) o).key);
  }

  public int hashCode() {
    // Hashes the machine by identity to match the == test in equals.
    return System.identityHashCode(fsm) ^ key.hashCode();
  }
}
