/*
 * Exercises the monitor-and-control tables. NotificationCallbackTable routes setup replies,
 * notifications and timeouts to the callback group registered under a message id. It drops entries
 * after a reply carrying a true flag or after a timeout. OperatorTable looks up comparison
 * operations by symbol, ignoring case, and compares a statistic's text with a reference value.
 */
package dradadex.MonitorAndControl;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MonitorAndControlTest
{
  static class Calls implements I_ReceiveCallback, I_TimeoutCallback
  {
    Vector received = new Vector();
    Vector timedOut = new Vector();

    /**
     * Records in arrival order so the tests can check identity and count.
     */
    public void receiveMessage(MonMessage m) { received.addElement(m); }
    public void timeoutMessage(MonMessage m) { timedOut.addElement(m); }
  }

  @Test
  public void callbackTableRoutesByMessageId()
  {
    NotificationCallbackTable table = new NotificationCallbackTable();
    Calls setup = new Calls(), notes = new Calls(), timeouts = new Calls();
    table.addNotificationCallback(new NotificationCallbackEntryGroup(setup, notes, timeouts), Long.valueOf(7));
    table.addNotificationCallback(new NotificationCallbackEntryGroup(setup, notes, timeouts), Long.valueOf(8));

    MonMessage note = new MonMessage("NotificationRequest", 7, new boolean[0]);
    table.receiveMessage(note);
    // No group is registered for id 99, so this notification reaches no callback.
    table.receiveMessage(new MonMessage("NotificationRequest", 99, new boolean[0]));
    assertEquals(1, notes.received.size());
    assertSame(note, notes.received.elementAt(0));

    MonMessage goodReply = new MonMessage("SetTriggerReply", 7, new boolean[] { false });
    table.receiveMessage(goodReply);
    assertSame(goodReply, setup.received.elementAt(0));
    // A reply whose flags are all false keeps the entry for id 7.
    assertTrue(table.getEntries().containsKey(Long.valueOf(7)));

    MonMessage badReply = new MonMessage("SetTriggerReply", 7, new boolean[] { false, true });
    table.receiveMessage(badReply);
    assertEquals(2, setup.received.size());
    // A reply with flags {false, true} still reaches the setup callback, but the entry for id 7 is
    // removed.
    assertFalse(table.getEntries().containsKey(Long.valueOf(7)));

    MonMessage timeout = new MonMessage("SetTrigger", 8, new boolean[0]);
    table.timeoutMessage(timeout);
    assertSame(timeout, timeouts.timedOut.elementAt(0));
    // A timeout goes to the timeout callback and removes its entry. A second timeout for id 8 then
    // finds nothing and is dropped.
    assertTrue(table.getEntries().isEmpty());
    table.timeoutMessage(new MonMessage("SetTrigger", 8, new boolean[0]));
    assertEquals(1, timeouts.timedOut.size());
  }

  /**
   * Wraps a text value in a single Stat element, the shape statOp receives.
   */
  private static Element[] stat(String value) throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element e = doc.createElement("Stat");
    e.appendChild(doc.createTextNode(value));
    return new Element[] { e };
  }

  @Test
  public void operatorsCompareStatWithReference() throws Exception
  {
    OperatorTable table = new OperatorTable();
    // Five built-in operations are indexed from 0. Index 5 is past the end and gives null.
    assertEquals(5, table.getLength());
    assertEquals("mod", table.getOperator(4));
    assertNull(table.getOperator(5));

    assertTrue(table.getOperation("==").statOp(stat("7"), "7"));
    // == compares text, so "07" does not equal "7", while <= compares numbers, so "007" is at most
    // 7.
    assertFalse(table.getOperation("==").statOp(stat("07"), "7"));
    assertTrue(table.getOperation(">=").statOp(stat("15"), "9"));
    // Non-numeric text makes a numeric comparison false instead of throwing.
    assertFalse(table.getOperation(">=").statOp(stat("abc"), "9"));
    assertTrue(table.getOperation("<=").statOp(stat("007"), "7"));
    assertFalse(table.getOperation("<=").statOp(stat("8"), "7"));
    assertTrue(table.getOperation("!=").statOp(stat("07"), "7"));
    // Lookup ignores case. mod is expected true for 12 and 4 and false for 10 and 4.
    assertTrue(table.getOperation("MOD").statOp(stat("12"), "4"));
    assertFalse(table.getOperation("mod").statOp(stat("10"), "4"));
    assertNull(table.getOperation("<>"));

    // A second operation with the same symbol is refused.
    assertFalse(table.addOperation(table.new ModEqu()));
    I_Operation always = new I_Operation()
    {
      public boolean statOp(Object s, Object r) { return true; }
      public String getOpString() { return "any"; }
    };
    assertTrue(table.addOperation(always));
    // The added operation is found under any case of its symbol, and the length grows to 6.
    assertSame(always, table.getOperation("ANY"));
    assertEquals(6, table.getLength());
  }
}
