/*
 * Separates receiving notification events from processing them. eventOccurred appends each event
 * to a shared queue and forwards it to every chained handler. One background thread per instance
 * takes events off the queue in arrival order and dispatches them by concrete type. Each event
 * type has a lock, a one-slot event field and a waiter count, so other threads can block in a
 * waitUntil_ method until the next event of that type is dispatched. The dispatcher hands the
 * event to those waiters before calling the overridable handle_ method, and stop ends the thread
 * and releases all waiters.
 */
package dradadex;

import dradadex.events.E2EACK_RECEIVED;
import dradadex.events.E2EPARTIALACK_RECEIVED;
import dradadex.events.INTERNAL_EVENT;
import dradadex.events.MSG_WITH_E2EACK_SENT;
import dradadex.events.NAMING_EVENT;
import dradadex.events.NEWSTREAM_ARRIVED_EVENT;
import dradadex.events.NODE_ISSTABLE;
import dradadex.events.NODE_LEAVEOVERLAY;
import dradadex.events.NODE_LOGICALADDRESSCHANGED;
import dradadex.events.NODE_NEIGHBORHOODCHANGED;
import dradadex.events.NOTIFICATION_EVENT;

import java.util.Vector;

/**
 * The <code>NotificationHandler</code> class handles notification
 * (upcall) events separately from the invoker of the upcalls.
 * <p>
 * The upcall method <code>eventOccurred</code> pushes the
 * <code>NOTIFICATION_EVENT</code> into an event queue; an internal
 * thread picks the events from the queue and dispatches each one to
 * the matching <code>handle_&lt;EVENT_NAME&gt;</code> method.
 * <p>
 * Derived classes should extend <code>NotificationHandler</code> with code
 * that handles that class's events.
 * <p>
 * Multiple <code>NotificationHandler</code> objects can be <i>chained</i>
 * with <code>addNotificationHandler</code>, so that each handles the
 * notification separately.
 */
public class NotificationHandler {
  /**
   * Debugging flag (currently unused).
   */
  private boolean debug = false;

  /**
   * Pending events in FIFO order: added at the end and removed from index 0. The Vector is also
   * the monitor that guards the handoff between eventOccurred and the dispatch thread, and the
   * wakeup sent by stop.
   */
  private Vector eventQueue = new Vector();
  /**
   * Other handlers that receive every event passed to this handler's eventOccurred. They are
   * compared by reference, and addNotificationHandler keeps each reference here at most once.
   */
  private Vector handlerChain = new Vector();

  /**
   * Set true before the dispatch thread starts and set false only by stop. The dispatch loop and
   * every waitUntil_ loop test it, so clearing it ends all waiting.
   */
  private boolean running;

  /**
   * Equivalent to NotificationHandler(null)
   */
  public NotificationHandler() {
    // Passing null gives the thread name without a suffix.
    this(null);
  }

  /**
   * Called by subclasses to start an event-handling thread.
   */
  public NotificationHandler(String info) {
    // Thread name example: info "peer" gives "Notification Handler: peer", and null gives just
    // "Notification Handler".
    String id = "Notification Handler";
    id = id + ((info != null) ? (": " + info) : "");
    running = true;
    // Each instance starts one thread here, and it runs until stop. Instance field initializers
    // run before this body, so eventQueue, handlerChain and every per-type lock already exist when
    // the thread starts.
    new Thread(new InternalThread(), id).start();
  }

  /**
   * Stop the event-handling thread, and return from its run()
   * method.
   */
  public void stop() {
    // The flag is cleared before the notify, so a dispatch thread waiting on the queue wakes, sees
    // false and exits. Events still queued at that point are not dispatched. This method returns
    // without waiting for the thread to finish.
    running = false;
    synchronized (eventQueue) {
      eventQueue.notifyAll();
    }
  }

  ////////////////////////////////////////
  /// chaining interface
  /**
   * add a NotificationHandler to our chain
   */
  public final void addNotificationHandler(NotificationHandler nh) {
    // A null handler is ignored without error.
    if (nh == null) {
      return;
    }

    // The scan compares by identity (==), not equals, so a reference already in the chain is not
    // added twice. This means each chained handler receives each event once from this handler.
    for (int i = 0; i < handlerChain.size(); i++) {
      if (handlerChain.elementAt(i) == nh) {
        return;
      }
    }
    handlerChain.addElement(nh);
  }

  /**
   * remove an extension handler;
   * there's no error if it doesn't exist.
   * if there are dups of the same object
   * one instance would get removed.
   */
  public final void removeNotificationHandler(NotificationHandler nh) {

    // Removes only the first identical reference, and does nothing if the handler is absent.
    // Because add rejects duplicates, there is at most one match.
    for (int i = 0; i < handlerChain.size(); i++) {
      if (handlerChain.elementAt(i) == nh) {
        handlerChain.removeElementAt(i);
        return;
      }
    }
  }

  //////////////////////////////////////////
  // hand off event
  /**
   * Queues the event for the event-handling thread and passes it
   * ("chains" it) to each handler registered with this
   * NotificationHandler.
   **/
  public final void eventOccurred(NOTIFICATION_EVENT event) {
    // The whole body holds this queue's lock. Events from concurrent callers are therefore queued
    // and forwarded in the same order, and each chained handler's eventOccurred runs while this
    // lock is still held.
    synchronized (eventQueue) {
      // A null event throws NullPointerException here, before anything is queued or forwarded.
      System.err.println("eventOccurred: " + event.getClass().getName());
      // The event is queued locally before any chained handler sees it, and notifyAll wakes the
      // dispatch thread if it is waiting on the empty queue.
      eventQueue.addElement(event);
      eventQueue.notifyAll();

      //chain the event to the next NotificationHandler
      for (int i = 0; i < handlerChain.size(); i++) {
        // The same event object goes to every chained handler. Each recursive call queues the
        // event for that handler's own thread and forwards it along that handler's own chain.
        NotificationHandler nh = (NotificationHandler)handlerChain.elementAt(i);
        nh.eventOccurred(event);
      }
    }
  } //~eventOccurred

  // thread that takes events off the queue and dispatches them
  private class InternalThread implements Runnable {
    /**
     * Dispatch each queued event to the handler methods
     * until the handler is stopped.
     **/
    public final void run() {
      // Handles one event per iteration, and leaves the loop only through the stop check or an
      // exception thrown by a handler.
      for (;;) {
        // pick up next event, handle it
        NOTIFICATION_EVENT event = null;

        synchronized (eventQueue) {
          // The condition is retested after every wakeup, and interrupts are swallowed. Only a
          // queued event or stop ends the wait.
          while (eventQueue.size() == 0 && running) {
            try {
              eventQueue.wait();
            }
            catch (InterruptedException ex) {
            }
          }

          // Stop takes priority over queued events: once running is false the thread exits even if
          // events remain. unblockAll releases threads blocked in waitUntil_ methods so they can
          // see the cleared flag.
          if (!running) {
            unblockAll();
            return;
          }

          // The oldest event is taken while the lock is held, but it is handled after the lock is
          // released. That way eventOccurred callers are not held up while handlers run.
          event = (NOTIFICATION_EVENT)eventQueue.elementAt(0);
          eventQueue.removeElementAt(0);
        }

        if (event == null) {
          // Ends the dispatch thread with a fatal runtime exception if a null element was taken
          // from the queue.
          throw new DradaDexFatalRuntimeException(
              "event should not be null at this point");
        }

        // INTERNAL_EVENT instances go to internalHandler and never reach handler() or any
        // waitUntil_ caller.
        if (event instanceof INTERNAL_EVENT) {
          internalHandler((INTERNAL_EVENT)event);
        } else {
          handler(event);
        }
      }
    }

    /**
     * Notifies every per-type lock so that threads inside waitUntil_ wake up, find running false,
     * stop waiting and return the slot's contents, which is null unless a delivery was in
     * progress.
     */
    private void unblockAll() {
      synchronized (lock_E2EACK_RECEIVED) {
        lock_E2EACK_RECEIVED.notifyAll();
      }
      synchronized (lock_E2EPARTIALACK_RECEIVED) {
        lock_E2EPARTIALACK_RECEIVED.notifyAll();
      }
      synchronized (lock_MSG_WITH_E2EACK_SENT) {
        lock_MSG_WITH_E2EACK_SENT.notifyAll();
      }
      synchronized (lock_NAMING_EVENT) {
        lock_NAMING_EVENT.notifyAll();
      }
      synchronized (lock_NEWSTREAM_ARRIVED_EVENT) {
        lock_NEWSTREAM_ARRIVED_EVENT.notifyAll();
      }
      synchronized (lock_NODE_ISSTABLE) {
        lock_NODE_ISSTABLE.notifyAll();
      }
      synchronized (lock_NODE_LEAVEGROUP) {
        lock_NODE_LEAVEGROUP.notifyAll();
      }
      synchronized (lock_NODE_LEAVEOVERLAY) {
        lock_NODE_LEAVEOVERLAY.notifyAll();
      }
      synchronized (lock_NODE_LOGICALADDRESSCHANGED) {
        lock_NODE_LOGICALADDRESSCHANGED.notifyAll();
      }
      synchronized (lock_NODE_NEIGHBORHOODCHANGED) {
        lock_NODE_NEIGHBORHOODCHANGED.notifyAll();
      }
    }
  }

  /** process internal event
   */
  private void internalHandler(INTERNAL_EVENT event) {

    // fill here to process internal event
    throw new DradaDexFatalRuntimeException(new IllegalArgumentException(
        "Internal event of unknown type occurred"));

  }

  //////////////////////////////////////////////
  //handle any active event
  /**
   * Dispatches an event: unblocks the waiters for its type, then
   * calls the matching handle_&lt;EVENT_NAME&gt; method.
   */
  public void handler(NOTIFICATION_EVENT event) {

    // The instanceof tests run in a fixed order and the first match wins, so an event class
    // extending another listed type goes to whichever test comes first. Each branch unblocks that
    // type's waiters before calling handle_, so waiters get the event before the subclass handler
    // runs.
    if (event instanceof NAMING_EVENT) {
      unblock_NAMING_EVENT((NAMING_EVENT) (event));
      handle_NAMING_EVENT((NAMING_EVENT) (event));
      return;
    } else if (event instanceof NODE_ISSTABLE) {
      unblock_NODE_ISSTABLE((NODE_ISSTABLE) (event));
      handle_NODE_ISSTABLE((NODE_ISSTABLE) (event));
      return;
    } else if (event instanceof E2EACK_RECEIVED) {
      unblock_E2EACK_RECEIVED((E2EACK_RECEIVED) (event));
      handle_E2EACK_RECEIVED((E2EACK_RECEIVED) (event));
      return;
    } else if (event instanceof E2EPARTIALACK_RECEIVED) {
      unblock_E2EPARTIALACK_RECEIVED((E2EPARTIALACK_RECEIVED) (event));
      handle_E2EPARTIALACK_RECEIVED((E2EPARTIALACK_RECEIVED) (event));
      return;
    } else if (event instanceof MSG_WITH_E2EACK_SENT) {
      unblock_MSG_WITH_E2EACK_SENT((MSG_WITH_E2EACK_SENT) (event));
      handle_MSG_WITH_E2EACK_SENT((MSG_WITH_E2EACK_SENT) (event));
      return;
    } else if (event instanceof NEWSTREAM_ARRIVED_EVENT) {
      unblock_NEWSTREAM_ARRIVED_EVENT((NEWSTREAM_ARRIVED_EVENT) (event));
      handle_NEWSTREAM_ARRIVED_EVENT((NEWSTREAM_ARRIVED_EVENT) (event));
      return;
    } else if (event instanceof NODE_LEAVEOVERLAY) {
      // NODE_LEAVEOVERLAY events reach the NODE_LEAVEGROUP and NODE_LEAVEOVERLAY waiters, and
      // handle_NODE_LEAVEGROUP.
      unblock_NODE_LEAVEGROUP((NODE_LEAVEOVERLAY) (event));
      unblock_NODE_LEAVEOVERLAY((NODE_LEAVEOVERLAY) (event));
      handle_NODE_LEAVEGROUP((NODE_LEAVEOVERLAY) (event));
      return;
    } else if (event instanceof NODE_LEAVEOVERLAY) {
      unblock_NODE_LEAVEOVERLAY((NODE_LEAVEOVERLAY) (event));
      handle_NODE_LEAVEOVERLAY((NODE_LEAVEOVERLAY) (event));
      return;
    } else if (event instanceof NODE_LOGICALADDRESSCHANGED) {
      unblock_NODE_LOGICALADDRESSCHANGED((NODE_LOGICALADDRESSCHANGED) (event));
      handle_NODE_LOGICALADDRESSCHANGED( (NODE_LOGICALADDRESSCHANGED) (event));
      return;
    } else if (event instanceof NODE_NEIGHBORHOODCHANGED) {
      unblock_NODE_NEIGHBORHOODCHANGED( (NODE_NEIGHBORHOODCHANGED) (event));
      handle_NODE_NEIGHBORHOODCHANGED( (NODE_NEIGHBORHOODCHANGED) (event));
      return;
    } else if (event instanceof NOTIFICATION_EVENT) {
      // Reached by any NOTIFICATION_EVENT subtype that has no branch above. The exception
      // propagates out of run and ends the dispatch thread.
      throw new DradaDexFatalRuntimeException(new IllegalArgumentException(
          "Abstract event type NOTIFICATION_EVENT seen in handler - concrete subtype should be handled instead."));
    } else {
      // A null event fails every instanceof test, so it is the only input that arrives here.
      throw new DradaDexFatalRuntimeException(new IllegalArgumentException(
          "Event of unknown type occurred"));
    }
  }

  /*
   * For each <EVENT>, the synchronized unblock_<EVENT> is called before
   * handle_<EVENT> to release threads blocked in waitUntil_<EVENT>
   * that had been called prior to the event's notification.
   * The unblock_<EVENT> method only returns once those waiters have
   * taken the event.
   */

  /// NAMING EVENT INTERCEPTOR ///
  private final Object lock_NAMING_EVENT = new Object();
  /**
   * One-slot handoff to waiters. It is non-null only while a dispatched event is being collected
   * by registered waiters, and the last waiter to leave clears it.
   */
  private NAMING_EVENT event_NAMING_EVENT = null;
  /**
   * Counts threads registered in the timed wait loop of waitUntil_NAMING_EVENT. When it is zero,
   * unblock stores nothing, so an event that arrives with no waiter is lost to later callers.
   */
  private int waitersFor_NAMING_EVENT = 0;

  /**
   * This method is invoked when an instance of an
   * <code>NAMING_EVENT</code> event is delivered
   * (through this <code>NotificationHandler</code>'s
   * <code>eventOccurred</code> method).
   **/
  public void handle_NAMING_EVENT(NAMING_EVENT event) {
  }

  /**
   * Called only from the dispatch thread, with the event that handler() is about to pass to
   * handle_NAMING_EVENT.
   */
  private final void unblock_NAMING_EVENT(NAMING_EVENT event) {
    synchronized (lock_NAMING_EVENT) {
      // With no registered waiters it returns at once, leaving the slot null.
      if (waitersFor_NAMING_EVENT == 0) {
        return;
      }
      // Storing the event and then calling notifyAll lets every registered waiter leave its loop
      // and read this same object.
      event_NAMING_EVENT = event;
      lock_NAMING_EVENT.notifyAll();
      // The dispatcher blocks until the last waiter clears the slot or the count drops to zero.
      // Interrupts are swallowed so they cannot cut the handoff short.
      while (waitersFor_NAMING_EVENT > 0 && event_NAMING_EVENT != null) {
        try {
          lock_NAMING_EVENT.wait();
        }
        catch (InterruptedException ex) {
        }
      }
    }
  }

  /**
   * A timeout of 0 means wait with no time limit, until an event arrives or the handler is
   * stopped.
   */
  public final NAMING_EVENT waitUntil_NAMING_EVENT() {
    return waitUntil_NAMING_EVENT(0);
  }

  /**
   * Returns the next NAMING_EVENT dispatched after the caller registers, or null if the timeout in
   * milliseconds passes or the handler stops. With a negative timeout the inner loop never runs,
   * because elapsed 0 is not below it, so the call returns at once.
   */
  public final NAMING_EVENT waitUntil_NAMING_EVENT(long timeout) {
    NAMING_EVENT result = null;
    synchronized (lock_NAMING_EVENT) {
      // If an earlier delivery is still in progress, this waits for the slot to be cleared first.
      // Otherwise the caller could take an event dispatched before it arrived, or join a handoff
      // the dispatcher is finishing.
      while (event_NAMING_EVENT != null && running) {
        try {
          lock_NAMING_EVENT.wait();
        }
        catch (InterruptedException ex) {}
      }

      // The clock starts after the entry wait, so time spent waiting for an earlier delivery does
      // not count against the timeout.
      long start = System.currentTimeMillis();
      long now = 0;
      long elapsed = 0;

      // Registers only when no event is pending. If the entry loop ended because of stop while an
      // event was still held, that event is returned without registering.
      if (event_NAMING_EVENT == null) {
        waitersFor_NAMING_EVENT++;
        // Spurious wakeups, interrupts and notifications meant for other waiters all loop back,
        // recompute the remaining time and wait again.
        while (event_NAMING_EVENT == null &&
               (timeout == 0 || elapsed < timeout) && running) {
          try {
            // Remaining-time example: with timeout 1000, a wakeup at 300 ms elapsed waits another
            // 700. Once elapsed reaches 1000, the loop ends with the slot still null. wait(0) has
            // no time limit.
            lock_NAMING_EVENT.wait(timeout == 0 ? 0 : timeout - elapsed);
          }
          catch (InterruptedException ex) {}
          now = System.currentTimeMillis();
          elapsed = now - start;
        }
        // Deregisters whether the event arrived, the timeout passed or the handler stopped.
        waitersFor_NAMING_EVENT--;
      }
      // Null here means timeout or stop, not an event.
      result = event_NAMING_EVENT;

      // The last waiter to leave clears the slot and notifies. This releases the dispatcher from
      // unblock and any new callers held in the entry loop. With two waiters, the first leaves the
      // count at 1 with the slot kept, and the second reaches 0 and clears it.
      if (waitersFor_NAMING_EVENT == 0) {
        event_NAMING_EVENT = null;
        lock_NAMING_EVENT.notifyAll();
      }
    }

    return result;
  }

  /// NODE EVENT INTERCEPTOR ///
  private final Object lock_NODE_ISSTABLE = new Object();
  /**
   * Same handoff slot as event_NAMING_EVENT, for NODE_ISSTABLE events.
   */
  private NODE_ISSTABLE event_NODE_ISSTABLE = null;
  /**
   * Registered-waiter count for NODE_ISSTABLE; at zero, dispatched events are not stored.
   */
  private int waitersFor_NODE_ISSTABLE = 0;

  /**
   * This method is invoked when an instance of an
   * <code>NODE_ISSTABLE</code> event is delivered
   * (through this <code>NotificationHandler</code>'s
   * <code>eventOccurred</code> method).
   **/
  public void handle_NODE_ISSTABLE(NODE_ISSTABLE event) {
  }

  /**
   * Publishes the event to registered waiters and blocks until they have all left or the slot is
   * cleared.
   */
  private final void unblock_NODE_ISSTABLE(NODE_ISSTABLE event) {
    synchronized (lock_NODE_ISSTABLE) {
      if (waitersFor_NODE_ISSTABLE == 0) {
        return;
      }
      event_NODE_ISSTABLE = event;
      lock_NODE_ISSTABLE.notifyAll();
      while (waitersFor_NODE_ISSTABLE > 0 && event_NODE_ISSTABLE != null) {
        try {
          lock_NODE_ISSTABLE.wait();
        }
        catch (InterruptedException ex) {
        }
      }
    }
  }

  public final NODE_ISSTABLE waitUntil_NODE_ISSTABLE() {
    return waitUntil_NODE_ISSTABLE(0);
  }

  /**
   * Same protocol and timeout handling as waitUntil_NAMING_EVENT, returning null on timeout or
   * stop.
   */
  public final NODE_ISSTABLE waitUntil_NODE_ISSTABLE(long timeout) {
    NODE_ISSTABLE result = null;
    synchronized (lock_NODE_ISSTABLE) {
      while (event_NODE_ISSTABLE != null && running) {
        try {
          lock_NODE_ISSTABLE.wait();
        }
        catch (InterruptedException ex) { ; }
      }

      long start = System.currentTimeMillis();
      long now = 0;
      long elapsed = 0;

      // Also tests running, so a caller arriving after stop does not register and returns the
      // slot's contents immediately.
      if (event_NODE_ISSTABLE == null && running) {
        waitersFor_NODE_ISSTABLE++;
        while (event_NODE_ISSTABLE == null &&
               (timeout == 0 || elapsed < timeout) && running) {
          try {
            lock_NODE_ISSTABLE.wait(timeout == 0 ? 0 : timeout - elapsed);
          }
          catch (InterruptedException ex) { ; }
          now = System.currentTimeMillis();
          elapsed = now - start;
        }
        waitersFor_NODE_ISSTABLE--;
      }
      result = event_NODE_ISSTABLE;

      // The last waiter out clears the slot and wakes the dispatcher and new callers.
      if (waitersFor_NODE_ISSTABLE == 0) {
        event_NODE_ISSTABLE = null;
        lock_NODE_ISSTABLE.notifyAll();
      }
    }

    return result;
  }

/// E2EACK_RECEIVED INTERCEPTOR ///
  private final Object lock_E2EACK_RECEIVED = new Object();
  /**
   * Handoff slot for E2EACK_RECEIVED events, non-null only during a delivery to registered
   * waiters.
   */
  private E2EACK_RECEIVED event_E2EACK_RECEIVED = null;
  private int waitersFor_E2EACK_RECEIVED = 0;

  /**
   * This method is invoked when an instance of an
   * <code>E2EACK_RECEIVED</code> event is delivered
   * (through this <code>NotificationHandler</code>'s
   * <code>eventOccurred</code> method).
   **/
  public void handle_E2EACK_RECEIVED(E2EACK_RECEIVED event) {
  }

  /**
   * Returns immediately when nobody waits; otherwise it holds the dispatch thread until every
   * registered waiter has taken the event.
   */
  private final void unblock_E2EACK_RECEIVED(E2EACK_RECEIVED event) {
    synchronized (lock_E2EACK_RECEIVED) {
      if (waitersFor_E2EACK_RECEIVED == 0) {
        return;
      }
      event_E2EACK_RECEIVED = event;
      lock_E2EACK_RECEIVED.notifyAll();
      while (waitersFor_E2EACK_RECEIVED > 0 && event_E2EACK_RECEIVED != null) {
        try {
          lock_E2EACK_RECEIVED.wait();
        }
        catch (InterruptedException ex) {
        }
      }
    }
  }

  public final E2EACK_RECEIVED waitUntil_E2EACK_RECEIVED() {
    return waitUntil_E2EACK_RECEIVED(0);
  }

  /**
   * A timeout of 0 waits without limit. A positive value is the total time in milliseconds,
   * counted from after any earlier delivery finishes.
   */
  public final E2EACK_RECEIVED waitUntil_E2EACK_RECEIVED(long timeout) {
    E2EACK_RECEIVED result = null;
    synchronized (lock_E2EACK_RECEIVED) {
      while (event_E2EACK_RECEIVED != null && running) {
        try {
          lock_E2EACK_RECEIVED.wait();
        }
        catch (InterruptedException ex) { ; }
      }

      long start = System.currentTimeMillis();
      long now = 0;
      long elapsed = 0;

      // Registration happens only with an empty slot; the count must be back to zero before the
      // slot is cleared.
      if (event_E2EACK_RECEIVED == null) {
        waitersFor_E2EACK_RECEIVED++;
        while (event_E2EACK_RECEIVED == null &&
               (timeout == 0 || elapsed < timeout) && running) {
          try {
            lock_E2EACK_RECEIVED.wait(timeout == 0 ? 0 : timeout - elapsed);
          }
          catch (InterruptedException ex) { ; }
          now = System.currentTimeMillis();
          elapsed = now - start;
        }
        waitersFor_E2EACK_RECEIVED--;
      }
      result = event_E2EACK_RECEIVED;

      if (waitersFor_E2EACK_RECEIVED == 0) {
        event_E2EACK_RECEIVED = null;
        lock_E2EACK_RECEIVED.notifyAll();
      }
    }

    return result;
  }

  /// E2EPARTIALACK_RECEIVED INTERCEPTOR ///
  private final Object lock_E2EPARTIALACK_RECEIVED = new Object();
  /**
   * Handoff slot for E2EPARTIALACK_RECEIVED events, cleared by the last waiter to leave.
   */
  private E2EPARTIALACK_RECEIVED event_E2EPARTIALACK_RECEIVED = null;
  private int waitersFor_E2EPARTIALACK_RECEIVED = 0;

  /**
   * This method is invoked when an instance of an
   * <code>E2EPARTIALACK_RECEIVED</code> event is delivered
   * (through this <code>NotificationHandler</code>'s
   * <code>eventOccurred</code> method).
   **/
  public void handle_E2EPARTIALACK_RECEIVED(E2EPARTIALACK_RECEIVED event) {
  }

  /**
   * Same handoff as the other unblock methods. The dispatcher waits here, so
   * handle_E2EPARTIALACK_RECEIVED runs only after the waiters are released.
   */
  private final void unblock_E2EPARTIALACK_RECEIVED(E2EPARTIALACK_RECEIVED event) {
    synchronized (lock_E2EPARTIALACK_RECEIVED) {
      if (waitersFor_E2EPARTIALACK_RECEIVED == 0) {
        return;
      }
      event_E2EPARTIALACK_RECEIVED = event;
      lock_E2EPARTIALACK_RECEIVED.notifyAll();
      while (waitersFor_E2EPARTIALACK_RECEIVED > 0 && event_E2EPARTIALACK_RECEIVED != null) {
        try {
          lock_E2EPARTIALACK_RECEIVED.wait();
        }
        catch (InterruptedException ex) {
        }
      }
    }
  }

  public final E2EPARTIALACK_RECEIVED waitUntil_E2EPARTIALACK_RECEIVED() {
    return waitUntil_E2EPARTIALACK_RECEIVED(0);
  }

  /**
   * Returns the next E2EPARTIALACK_RECEIVED dispatched after registration, or null on timeout or
   * stop.
   */
  public final E2EPARTIALACK_RECEIVED waitUntil_E2EPARTIALACK_RECEIVED(long timeout) {
    E2EPARTIALACK_RECEIVED result = null;
    synchronized (lock_E2EPARTIALACK_RECEIVED) {
      while (event_E2EPARTIALACK_RECEIVED != null && running) {
        try {
          lock_E2EPARTIALACK_RECEIVED.wait();
        }
        catch (InterruptedException ex) { ; }
      }

      long start = System.currentTimeMillis();
      long now = 0;
      long elapsed = 0;

      if (event_E2EPARTIALACK_RECEIVED == null) {
        waitersFor_E2EPARTIALACK_RECEIVED++;
        while (event_E2EPARTIALACK_RECEIVED == null &&
               (timeout == 0 || elapsed < timeout) && running) {
          try {
            lock_E2EPARTIALACK_RECEIVED.wait(timeout == 0 ? 0 : timeout - elapsed);
          }
          catch (InterruptedException ex) { ; }
          now = System.currentTimeMillis();
          elapsed = now - start;
        }
        waitersFor_E2EPARTIALACK_RECEIVED--;
      }
      result = event_E2EPARTIALACK_RECEIVED;

      // Only the thread that brings the count to zero resets the slot, so every waiter of one
      // delivery reads the same event.
      if (waitersFor_E2EPARTIALACK_RECEIVED == 0) {
        event_E2EPARTIALACK_RECEIVED = null;
        lock_E2EPARTIALACK_RECEIVED.notifyAll();
      }
    }

    return result;
  }

  /// MSG_WITH_E2EACK_SENT INTERCEPTOR ///
  private final Object lock_MSG_WITH_E2EACK_SENT = new Object();
  /**
   * Handoff slot for MSG_WITH_E2EACK_SENT events.
   */
  private MSG_WITH_E2EACK_SENT event_MSG_WITH_E2EACK_SENT = null;
  private int waitersFor_MSG_WITH_E2EACK_SENT = 0;

  /**
   * This method is invoked when an instance of an
   * <code>MSG_WITH_E2EACK_SENT</code> event is delivered
   * (through this <code>NotificationHandler</code>'s
   * <code>eventOccurred</code> method).
   **/
  public void handle_MSG_WITH_E2EACK_SENT(MSG_WITH_E2EACK_SENT event) {
  }

  /**
   * Nothing is stored when no thread waits, so this event type is not buffered for later callers.
   */
  private final void unblock_MSG_WITH_E2EACK_SENT(MSG_WITH_E2EACK_SENT event) {
    synchronized (lock_MSG_WITH_E2EACK_SENT) {
      if (waitersFor_MSG_WITH_E2EACK_SENT == 0) {
        return;
      }
      event_MSG_WITH_E2EACK_SENT = event;
      lock_MSG_WITH_E2EACK_SENT.notifyAll();
      while (waitersFor_MSG_WITH_E2EACK_SENT > 0 && event_MSG_WITH_E2EACK_SENT != null) {
        try {
          lock_MSG_WITH_E2EACK_SENT.wait();
        }
        catch (InterruptedException ex) {
        }
      }
    }
  }

  public final MSG_WITH_E2EACK_SENT waitUntil_MSG_WITH_E2EACK_SENT() {
    return waitUntil_MSG_WITH_E2EACK_SENT(0);
  }

  /**
   * Blocks first while an earlier delivery is pending, then waits up to timeout milliseconds, or
   * without limit for 0.
   */
  public final MSG_WITH_E2EACK_SENT waitUntil_MSG_WITH_E2EACK_SENT(long timeout) {
    MSG_WITH_E2EACK_SENT result = null;
    synchronized (lock_MSG_WITH_E2EACK_SENT) {
      while (event_MSG_WITH_E2EACK_SENT != null && running) {
        try {
          lock_MSG_WITH_E2EACK_SENT.wait();
        }
        catch (InterruptedException ex) { ; }
      }

      long start = System.currentTimeMillis();
      long now = 0;
      long elapsed = 0;

      if (event_MSG_WITH_E2EACK_SENT == null) {
        waitersFor_MSG_WITH_E2EACK_SENT++;
        while (event_MSG_WITH_E2EACK_SENT == null &&
               (timeout == 0 || elapsed < timeout) && running) {
          try {
            lock_MSG_WITH_E2EACK_SENT.wait(timeout == 0 ? 0 : timeout - elapsed);
          }
          catch (InterruptedException ex) { ; }
          now = System.currentTimeMillis();
          elapsed = now - start;
        }
        waitersFor_MSG_WITH_E2EACK_SENT--;
      }
      result = event_MSG_WITH_E2EACK_SENT;

      // The last waiter to leave resets the slot and notifies the dispatcher blocked in
      // unblock_MSG_WITH_E2EACK_SENT.
      if (waitersFor_MSG_WITH_E2EACK_SENT == 0) {
        event_MSG_WITH_E2EACK_SENT = null;
        lock_MSG_WITH_E2EACK_SENT.notifyAll();
      }
    }

    return result;
  }

  /// NEWSTREAM_ARRIVED_EVENT INTERCEPTOR ///
  private final Object lock_NEWSTREAM_ARRIVED_EVENT = new Object();
  /**
   * Handoff slot for NEWSTREAM_ARRIVED_EVENT events.
   */
  private NEWSTREAM_ARRIVED_EVENT event_NEWSTREAM_ARRIVED_EVENT = null;
  private int waitersFor_NEWSTREAM_ARRIVED_EVENT = 0;

  /**
   * This method is invoked when an instance of an
   * <code>NEWSTREAM_ARRIVED_EVENT</code> event is delivered
   * (through this <code>NotificationHandler</code>'s
   * <code>eventOccurred</code> method).
   **/
  public void handle_NEWSTREAM_ARRIVED_EVENT(NEWSTREAM_ARRIVED_EVENT event) {
  }

  /**
   * Stores the event only when waiters are registered, then blocks until they have collected it.
   */
  private final void unblock_NEWSTREAM_ARRIVED_EVENT(NEWSTREAM_ARRIVED_EVENT event) {
    synchronized (lock_NEWSTREAM_ARRIVED_EVENT) {
      if (waitersFor_NEWSTREAM_ARRIVED_EVENT == 0) {
        return;
      }
      event_NEWSTREAM_ARRIVED_EVENT = event;
      lock_NEWSTREAM_ARRIVED_EVENT.notifyAll();
      while (waitersFor_NEWSTREAM_ARRIVED_EVENT > 0 &&
             event_NEWSTREAM_ARRIVED_EVENT != null) {
        try {
          lock_NEWSTREAM_ARRIVED_EVENT.wait();
        }
        catch (InterruptedException ex) {
        }
      }
    }
  }

  public final NEWSTREAM_ARRIVED_EVENT waitUntil_NEWSTREAM_ARRIVED_EVENT() {
    return waitUntil_NEWSTREAM_ARRIVED_EVENT(0);
  }

  /**
   * Returns the next NEWSTREAM_ARRIVED_EVENT dispatched after registration, or null after the
   * timeout or once stopped.
   */
  public final NEWSTREAM_ARRIVED_EVENT waitUntil_NEWSTREAM_ARRIVED_EVENT(long
      timeout) {
    NEWSTREAM_ARRIVED_EVENT result = null;
    synchronized (lock_NEWSTREAM_ARRIVED_EVENT) {
      while (event_NEWSTREAM_ARRIVED_EVENT != null && running) {
        try {
          lock_NEWSTREAM_ARRIVED_EVENT.wait();
        }
        catch (InterruptedException ex) { ; }
      }

      long start = System.currentTimeMillis();
      long now = 0;
      long elapsed = 0;

      // Like the NODE_ISSTABLE version, this skips registration once running is false.
      if (event_NEWSTREAM_ARRIVED_EVENT == null && running) {
        waitersFor_NEWSTREAM_ARRIVED_EVENT++;
        while (event_NEWSTREAM_ARRIVED_EVENT == null &&
               (timeout == 0 || elapsed < timeout) && running) {
          try {
            lock_NEWSTREAM_ARRIVED_EVENT.wait(timeout == 0 ? 0 : timeout - elapsed);
          }
          catch (InterruptedException ex) { ; }
          now = System.currentTimeMillis();
          elapsed = now - start;
        }
        waitersFor_NEWSTREAM_ARRIVED_EVENT--;
      }
      result = event_NEWSTREAM_ARRIVED_EVENT;

      if (waitersFor_NEWSTREAM_ARRIVED_EVENT == 0) {
        event_NEWSTREAM_ARRIVED_EVENT = null;
        lock_NEWSTREAM_ARRIVED_EVENT.notifyAll();
      }
    }

    return result;
  }

  /// NODE_LEAVEGROUP INTERCEPTOR ///
  private final Object lock_NODE_LEAVEGROUP = new Object();
  /**
   * Holds NODE_LEAVEOVERLAY objects. handler() fills it from NODE_LEAVEOVERLAY events before it
   * fills the NODE_LEAVEOVERLAY slot.
   */
  private NODE_LEAVEOVERLAY event_NODE_LEAVEGROUP = null;
  private int waitersFor_NODE_LEAVEGROUP = 0;

  /**
   * This method is invoked when an instance of an
   * <code>NODE_LEAVEOVERLAY</code> event is delivered
   * (through this <code>NotificationHandler</code>'s
   * <code>eventOccurred</code> method).
   **/
  public void handle_NODE_LEAVEGROUP(NODE_LEAVEOVERLAY event) {
  }

  /**
   * Runs first in the NODE_LEAVEOVERLAY branch of handler(), so these waiters are released before
   * the NODE_LEAVEOVERLAY waiters.
   */
  private final void unblock_NODE_LEAVEGROUP(NODE_LEAVEOVERLAY event) {
    synchronized (lock_NODE_LEAVEGROUP) {
      if (waitersFor_NODE_LEAVEGROUP == 0) {
        return;
      }
      event_NODE_LEAVEGROUP = event;
      lock_NODE_LEAVEGROUP.notifyAll();
      while (waitersFor_NODE_LEAVEGROUP > 0 && event_NODE_LEAVEGROUP != null) {
        try {
          lock_NODE_LEAVEGROUP.wait();
        }
        catch (InterruptedException ex) {
        }
      }
    }
  }

  public final NODE_LEAVEOVERLAY waitUntil_NODE_LEAVEGROUP() {
    return waitUntil_NODE_LEAVEGROUP(0);
  }

  /**
   * Waits for the next NODE_LEAVEOVERLAY dispatched through this slot, with the same timeout rules
   * as the other waitUntil_ methods.
   */
  public final NODE_LEAVEOVERLAY waitUntil_NODE_LEAVEGROUP(long timeout) {
    NODE_LEAVEOVERLAY result = null;
    synchronized (lock_NODE_LEAVEGROUP) {
      while (event_NODE_LEAVEGROUP != null && running) {
        try {
          lock_NODE_LEAVEGROUP.wait();
        }
        catch (InterruptedException ex) { ; }
      }

      long start = System.currentTimeMillis();
      long now = 0;
      long elapsed = 0;

      // Tests running as well, so a caller arriving after stop returns at once without
      // registering.
      if (event_NODE_LEAVEGROUP == null && running) {
        waitersFor_NODE_LEAVEGROUP++;
        while (event_NODE_LEAVEGROUP == null &&
               (timeout == 0 || elapsed < timeout) && running) {
          try {
            lock_NODE_LEAVEGROUP.wait(timeout == 0 ? 0 : timeout - elapsed);
          }
          catch (InterruptedException ex) { ; }
          now = System.currentTimeMillis();
          elapsed = now - start;
        }
        waitersFor_NODE_LEAVEGROUP--;
      }
      result = event_NODE_LEAVEGROUP;

      if (waitersFor_NODE_LEAVEGROUP == 0) {
        event_NODE_LEAVEGROUP = null;
        lock_NODE_LEAVEGROUP.notifyAll();
      }
    }

    return result;
  }

  /// NODE_LEAVEOVERLAY INTERCEPTOR ///
  private final Object lock_NODE_LEAVEOVERLAY = new Object();
  /**
   * Second handoff slot filled from each NODE_LEAVEOVERLAY event, independent of
   * event_NODE_LEAVEGROUP.
   */
  private NODE_LEAVEOVERLAY event_NODE_LEAVEOVERLAY = null;
  private int waitersFor_NODE_LEAVEOVERLAY = 0;

  /**
   * Handler for <code>NODE_LEAVEOVERLAY</code> events; the dispatcher
   * currently routes those events to <code>handle_NODE_LEAVEGROUP</code>
   * instead.
   **/
  public void handle_NODE_LEAVEOVERLAY(NODE_LEAVEOVERLAY event) {
  }

  /**
   * Called in handler() after unblock_NODE_LEAVEGROUP has returned, so this slot's waiters get the
   * event only after the group waiters have left.
   */
  private final void unblock_NODE_LEAVEOVERLAY(NODE_LEAVEOVERLAY event) {
    synchronized (lock_NODE_LEAVEOVERLAY) {
      if (waitersFor_NODE_LEAVEOVERLAY == 0) {
        return;
      }
      event_NODE_LEAVEOVERLAY = event;
      lock_NODE_LEAVEOVERLAY.notifyAll();
      while (waitersFor_NODE_LEAVEOVERLAY > 0 &&
             event_NODE_LEAVEOVERLAY != null) {
        try {
          lock_NODE_LEAVEOVERLAY.wait();
        }
        catch (InterruptedException ex) {
        }
      }
    }
  }

  public final NODE_LEAVEOVERLAY waitUntil_NODE_LEAVEOVERLAY() {
    return waitUntil_NODE_LEAVEOVERLAY(0);
  }

  /**
   * Returns the next NODE_LEAVEOVERLAY delivered to this slot after registration, or null on
   * timeout or stop.
   */
  public final NODE_LEAVEOVERLAY waitUntil_NODE_LEAVEOVERLAY(long timeout) {
    NODE_LEAVEOVERLAY result = null;
    synchronized (lock_NODE_LEAVEOVERLAY) {
      while (event_NODE_LEAVEOVERLAY != null && running) {
        try {
          lock_NODE_LEAVEOVERLAY.wait();
        }
        catch (InterruptedException ex) { ; }
      }

      long start = System.currentTimeMillis();
      long now = 0;
      long elapsed = 0;

      // Registers only when no delivery is pending, even if the handler has already stopped.
      if (event_NODE_LEAVEOVERLAY == null) {
        waitersFor_NODE_LEAVEOVERLAY++;
        while (event_NODE_LEAVEOVERLAY == null &&
               (timeout == 0 || elapsed < timeout) && running) {
          try {
            lock_NODE_LEAVEOVERLAY.wait(timeout == 0 ? 0 : timeout - elapsed);
          }
          catch (InterruptedException ex) { ; }
          now = System.currentTimeMillis();
          elapsed = now - start;
        }
        waitersFor_NODE_LEAVEOVERLAY--;
      }
      result = event_NODE_LEAVEOVERLAY;

      if (waitersFor_NODE_LEAVEOVERLAY == 0) {
        event_NODE_LEAVEOVERLAY = null;
        lock_NODE_LEAVEOVERLAY.notifyAll();
      }
    }

    return result;
  }

  /// NODE_LOGICALADDRESSCHANGED INTERCEPTOR ///
  private final Object lock_NODE_LOGICALADDRESSCHANGED = new Object();
  /**
   * Handoff slot for NODE_LOGICALADDRESSCHANGED events.
   */
  private NODE_LOGICALADDRESSCHANGED event_NODE_LOGICALADDRESSCHANGED = null;
  private int waitersFor_NODE_LOGICALADDRESSCHANGED = 0;

  /**
   * This method is invoked when an instance of an
   * <code>NODE_LOGICALADDRESSCHANGED</code> event is delivered
   * (through this <code>NotificationHandler</code>'s
   * <code>eventOccurred</code> method).
   **/
  public void handle_NODE_LOGICALADDRESSCHANGED(NODE_LOGICALADDRESSCHANGED
                                                event) {
  }

  /**
   * Returns at once with no waiters; otherwise it blocks the dispatch thread until the registered
   * waiters have collected the event.
   */
  private final void unblock_NODE_LOGICALADDRESSCHANGED(
      NODE_LOGICALADDRESSCHANGED event) {

    synchronized (lock_NODE_LOGICALADDRESSCHANGED) {
      if (waitersFor_NODE_LOGICALADDRESSCHANGED == 0) {
        return;
      }
      event_NODE_LOGICALADDRESSCHANGED = event;
      lock_NODE_LOGICALADDRESSCHANGED.notifyAll();
      while (waitersFor_NODE_LOGICALADDRESSCHANGED > 0 &&
             event_NODE_LOGICALADDRESSCHANGED != null) {
        try {
          lock_NODE_LOGICALADDRESSCHANGED.wait();
        }
        catch (InterruptedException ex) {
        }
      }
    }
  }

  public final NODE_LOGICALADDRESSCHANGED waitUntil_NODE_LOGICALADDRESSCHANGED() {
    return waitUntil_NODE_LOGICALADDRESSCHANGED(0);
  }

  /**
   * Same protocol as the other waitUntil_ methods, but it also prints to standard output while
   * waiting for an earlier delivery and again once that wait ends.
   */
  public final NODE_LOGICALADDRESSCHANGED waitUntil_NODE_LOGICALADDRESSCHANGED(
      long timeout) {

    NODE_LOGICALADDRESSCHANGED result = null;
    long start, now, elapsed;

    synchronized (lock_NODE_LOGICALADDRESSCHANGED) {
      while (event_NODE_LOGICALADDRESSCHANGED != null && running) {
        try {
          lock_NODE_LOGICALADDRESSCHANGED.wait();
        }
        catch (InterruptedException ex) {
        }
        // Printed once per wakeup while the previous delivery's slot is still set.
        System.out.println("waiting for previous unblock to finish " +
                           Thread.currentThread().getName());
      }

      start = System.currentTimeMillis();
      elapsed = 0;

      // Printed even when no earlier delivery was pending.
      System.out.println("previous unblock finished " +
                         Thread.currentThread().getName());

      if (event_NODE_LOGICALADDRESSCHANGED == null) {
        waitersFor_NODE_LOGICALADDRESSCHANGED++;
        while (event_NODE_LOGICALADDRESSCHANGED == null &&
               (timeout == 0 || elapsed < timeout) && running) {
          try {
            lock_NODE_LOGICALADDRESSCHANGED.wait(timeout == 0 ? 0 : timeout - elapsed);
          }
          catch (InterruptedException ex) { ; }
          now = System.currentTimeMillis();
          elapsed = now - start;
        }
        waitersFor_NODE_LOGICALADDRESSCHANGED--;
        // This extra notify after deregistering wakes the dispatcher and entry-loop callers so
        // they recheck the count, even when other waiters remain.
        lock_NODE_LOGICALADDRESSCHANGED.notifyAll();
      }
      result = event_NODE_LOGICALADDRESSCHANGED;

      // Once the count is zero, the slot is reset and waiting threads are notified again.
      if (waitersFor_NODE_LOGICALADDRESSCHANGED == 0) {
        event_NODE_LOGICALADDRESSCHANGED = null;
        lock_NODE_LOGICALADDRESSCHANGED.notifyAll();
      }
    }

    return result;

  }

  /// NODE_NEIGHBORHOODCHANGED INTERCEPTOR /
  private final Object lock_NODE_NEIGHBORHOODCHANGED = new Object();
  /**
   * Handoff slot for NODE_NEIGHBORHOODCHANGED events.
   */
  private NODE_NEIGHBORHOODCHANGED event_NODE_NEIGHBORHOODCHANGED = null;
  private int waitersFor_NODE_NEIGHBORHOODCHANGED = 0;

  /**
   * This method is invoked when an instance of an
   * <code>NODE_NEIGHBORHOODCHANGED</code> event is delivered
   * (through this <code>NotificationHandler</code>'s
   * <code>eventOccurred</code> method).
   **/
  public void handle_NODE_NEIGHBORHOODCHANGED(NODE_NEIGHBORHOODCHANGED event) {
  }

  /**
   * Publishes to registered waiters and waits until all have left, before
   * handle_NODE_NEIGHBORHOODCHANGED runs.
   */
  private final void unblock_NODE_NEIGHBORHOODCHANGED(
      NODE_NEIGHBORHOODCHANGED event) {
    synchronized (lock_NODE_NEIGHBORHOODCHANGED) {
      if (waitersFor_NODE_NEIGHBORHOODCHANGED == 0) {
        return;
      }
      event_NODE_NEIGHBORHOODCHANGED = event;
      lock_NODE_NEIGHBORHOODCHANGED.notifyAll();
      while (waitersFor_NODE_NEIGHBORHOODCHANGED > 0 &&
             event_NODE_NEIGHBORHOODCHANGED != null) {
        try {
          lock_NODE_NEIGHBORHOODCHANGED.wait();
        }
        catch (InterruptedException ex) {
        }
      }
    }
  }

  public final NODE_NEIGHBORHOODCHANGED waitUntil_NODE_NEIGHBORHOODCHANGED() {
    return waitUntil_NODE_NEIGHBORHOODCHANGED(0);
  }

  /**
   * Returns the next NODE_NEIGHBORHOODCHANGED dispatched after registration, or null after the
   * timeout or once stopped.
   */
  public final NODE_NEIGHBORHOODCHANGED waitUntil_NODE_NEIGHBORHOODCHANGED(
      long timeout) {
    NODE_NEIGHBORHOODCHANGED result = null;
    synchronized (lock_NODE_NEIGHBORHOODCHANGED) {
      while (event_NODE_NEIGHBORHOODCHANGED != null && running) {
        try {
          lock_NODE_NEIGHBORHOODCHANGED.wait();
        }
        catch (InterruptedException ex) { ; }
      }

      long start = System.currentTimeMillis();
      long now = 0;
      long elapsed = 0;

      // Registers only with an empty slot, so a caller never counts itself into a delivery that
      // started before it arrived.
      if (event_NODE_NEIGHBORHOODCHANGED == null) {
        waitersFor_NODE_NEIGHBORHOODCHANGED++;
        while (event_NODE_NEIGHBORHOODCHANGED == null &&
               (timeout == 0 || elapsed < timeout) && running) {
          try {
            lock_NODE_NEIGHBORHOODCHANGED.wait(timeout == 0 ? 0 : timeout - elapsed);
          }
          catch (InterruptedException ex) { ; }
          now = System.currentTimeMillis();
          elapsed = now - start;
        }
        waitersFor_NODE_NEIGHBORHOODCHANGED--;
      }
      result = event_NODE_NEIGHBORHOODCHANGED;

      // The last waiter to leave clears the slot, letting the dispatcher continue to the next
      // queued event.
      if (waitersFor_NODE_NEIGHBORHOODCHANGED == 0) {
        event_NODE_NEIGHBORHOODCHANGED = null;
        lock_NODE_NEIGHBORHOODCHANGED.notifyAll();
      }
    }

    // Null means timeout or stop, otherwise the event shared by every waiter of that delivery.
    return result;
  }
}
