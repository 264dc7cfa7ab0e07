/*
 * Exercises NotificationHandler. Events posted with eventOccurred are dispatched in order on the
 * handler's own named thread, to its handle methods and on to chained handlers. The waitUntil
 * methods block for the next event of one type and skip the others. A time limit of 0 waits until
 * an event arrives or stop is called, and an interrupt does not end the wait. A NODE_LEAVEOVERLAY
 * event wakes both the leave-group and the leave-overlay waiters but is recorded only once.
 */
package dradadex;

import static org.junit.Assert.*;

import dradadex.events.*;

import java.util.Vector;

import org.junit.Test;

public class NotificationHandlerTest {

  /** Records each handled event with the thread that handled it. */
  static class Recorder extends NotificationHandler {
    final Vector events = new Vector();
    final Vector threads = new Vector();

    Recorder() {
      // The name gives the dispatch thread its name, "Notification Handler: recorder".
      super("recorder");
    }

    private void record(NOTIFICATION_EVENT e) {
      // Events and thread names are added under one lock so their indexes stay paired. notifyAll
      // wakes awaitCount.
      synchronized (events) {
        events.addElement(e);
        threads.addElement(Thread.currentThread().getName());
        events.notifyAll();
      }
    }

    public void handle_NAMING_EVENT(NAMING_EVENT e) { record(e); }
    public void handle_NODE_ISSTABLE(NODE_ISSTABLE e) { record(e); }
    /**
     * The leave-group handler takes a NODE_LEAVEOVERLAY event.
     */
    public void handle_NODE_LEAVEGROUP(NODE_LEAVEOVERLAY e) { record(e); }
    public void handle_NODE_LEAVEOVERLAY(NODE_LEAVEOVERLAY e) { record(e); }

    /**
     * Waits in 100 ms slices for up to 5 s until n events are recorded, then asserts exactly n.
     */
    void awaitCount(int n) throws InterruptedException {
      long end = System.currentTimeMillis() + 5000;
      synchronized (events) {
        while (events.size() < n && System.currentTimeMillis() < end) events.wait(100);
      }
      assertEquals(n, events.size());
    }
  }

  @Test
  public void eventsReachHandlersInOrderOnOwnThreadAndChain() throws Exception {
    Recorder first = new Recorder();
    Recorder chained = new Recorder();
    // Events given to first are also passed on to chained, in the same order.
    first.addNotificationHandler(chained);
    NAMING_EVENT naming = new NAMING_EVENT();
    NODE_ISSTABLE stable = new NODE_ISSTABLE();
    first.eventOccurred(naming);
    first.eventOccurred(stable);
    first.awaitCount(2);
    chained.awaitCount(2);
    assertSame(naming, first.events.elementAt(0));
    assertSame(stable, first.events.elementAt(1));
    assertEquals("Notification Handler: recorder", first.threads.elementAt(0));
    assertSame(stable, chained.events.elementAt(1));
    first.stop();
    chained.stop();
  }

  @Test
  public void waitUntilReturnsNextEventOrNull() throws Exception {
    final NotificationHandler handler = new NotificationHandler();
    // With no event posted, the wait ends with null after 100 ms.
    assertNull(handler.waitUntil_NODE_ISSTABLE(100));

    final NODE_ISSTABLE stable = new NODE_ISSTABLE();
    new Thread() {
      public void run() {
        try { Thread.sleep(200); } catch (InterruptedException e) { }
        handler.eventOccurred(new NAMING_EVENT());
        handler.eventOccurred(stable);
      }
    }.start();
    // The naming event posted first is skipped, and the wait returns the stability event.
    assertSame(stable, handler.waitUntil_NODE_ISSTABLE(5000));

    new Thread() {
      public void run() {
        try { Thread.sleep(200); } catch (InterruptedException e) { }
        handler.stop();
      }
    }.start();
    long start = System.currentTimeMillis();
    // With no time limit, only stop ends this wait, and it returns null. The bound below proves it
    // did not hang.
    assertNull(handler.waitUntil_NAMING_EVENT(0));
    assertTrue(System.currentTimeMillis() - start < 4000);
  }

  @Test
  public void waitWithoutTimeLimitOutlastsInterruptsAndOtherWaiters() throws Exception {
    final NotificationHandler handler = new NotificationHandler();
    final Object[] got = new Object[2];
    Thread naming = new Thread() {
      public void run() { got[0] = handler.waitUntil_NAMING_EVENT(0); }
    };
    Thread changed = new Thread() {
      public void run() { got[1] = handler.waitUntil_NODE_LOGICALADDRESSCHANGED(0); }
    };
    naming.start();
    changed.start();
    Thread.sleep(100);
    // The interrupted waiter must keep waiting and still receive its event later.
    naming.interrupt();
    // this waiter's timeout wakes the one without a limit
    assertNull(handler.waitUntil_NODE_LOGICALADDRESSCHANGED(100));
    NAMING_EVENT event = new NAMING_EVENT();
    NODE_LOGICALADDRESSCHANGED change = new NODE_LOGICALADDRESSCHANGED();
    // Each waiter gets the event of its own type, whatever order they were posted in.
    handler.eventOccurred(event);
    handler.eventOccurred(change);
    naming.join(5000);
    changed.join(5000);
    assertSame(event, got[0]);
    assertSame(change, got[1]);
    handler.stop();
  }

  @Test
  public void leaveOverlayIsRoutedToLeaveGroup() throws Exception {
    final Recorder handler = new Recorder();
    final NODE_LEAVEOVERLAY leave = new NODE_LEAVEOVERLAY();
    final Object[] overlay = new Object[1];
    Thread waiter = new Thread() {
      public void run() { overlay[0] = handler.waitUntil_NODE_LEAVEOVERLAY(5000); }
    };
    waiter.start();
    new Thread() {
      public void run() {
        try { Thread.sleep(200); } catch (InterruptedException e) { }
        handler.eventOccurred(leave);
      }
    }.start();
    // Both waits return the one NODE_LEAVEOVERLAY event.
    assertSame(leave, handler.waitUntil_NODE_LEAVEGROUP(5000));
    waiter.join(5000);
    assertSame(leave, overlay[0]);
    handler.awaitCount(1);
    // The event is not kept for waiters that start afterward.
    assertNull(handler.waitUntil_NODE_LEAVEOVERLAY(100));
    handler.stop();
  }
}
