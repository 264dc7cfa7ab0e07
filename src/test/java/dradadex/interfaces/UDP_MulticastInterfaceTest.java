/*
 * Tests UDP_MulticastInterface, which is built from a DradaDexConfig read at XPATH. The config
 * helper writes a minimal XML file, so each address type (IPv4 with one or two ports, IPv6) and
 * each way of naming the network interface can be tried, and an unsupported type must throw. The
 * send test relies on packets sent to the group coming back through the interface's own upcall,
 * Received, which the test polls. It follows the interface through start, Reset while running and
 * while stopped, stop and close, checking statistics and state errors on the way.
 */
package dradadex.interfaces;

import static org.junit.Assert.*;

import dradadex.DradaDexConfig;
import dradadex.DradaDexStatsException;
import dradadex.DradaDexWarningRuntimeException;
import dradadex.I_Message;
import dradadex.I_UnderlayAddress;
import dradadex.address.INETv4OnePort;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Vector;

import nu.xom.Element;

import org.junit.Test;

public class UDP_MulticastInterfaceTest {

  static final String XPATH = "/Public/NetworkService/Interfaces/UDP_Multicast";

  /** A configuration with the interface's keys, written to a temporary file */
  static DradaDexConfig config(String type, String address, String networkInterface) throws Exception {
    // The type string is written twice: as text inside MulticastAddress and as the element holding
    // the address. A null networkInterface leaves out the NetworkInterface element. deleteOnExit
    // removes the file when the JVM ends.
    File file = File.createTempFile("multicast", ".xml");
    file.deleteOnExit();
    FileWriter writer = new FileWriter(file);
    writer.write("<Public><NetworkService><Interfaces><UDP_Multicast><MulticastAddress>" + type
        + "<" + type + ">" + address + "</" + type + "></MulticastAddress>"
        + (networkInterface == null ? "" : "<NetworkInterface>" + networkInterface + "</NetworkInterface>")
        + "</UDP_Multicast></Interfaces></NetworkService></Public>");
    writer.close();
    return new DradaDexConfig(file.getPath());
  }

  /**
   * Both methods synchronize on the same object, so wait in next releases the lock for
   * packetReceived, and notifyAll wakes the waiter.
   */
  static class Received implements I_InterfaceUpcall {
    final Vector packets = new Vector();

    public synchronized void packetReceived(byte[] data, I_UnderlayAddress sender) {
      packets.addElement(data);
      notifyAll();
    }

    synchronized byte[] next() throws InterruptedException {
      long end = System.currentTimeMillis() + 5000;
      while (packets.isEmpty() && System.currentTimeMillis() < end) wait(100);
      return packets.isEmpty() ? null : (byte[]) packets.remove(0);
    }
  }

  static I_Message message(final byte[] bytes) {
    return new I_Message() {
      // toByteArray returns the given array itself on every call.
      public byte[] toByteArray() { return bytes; }
    };
  }

  @Test
  public void builtFromEachConfiguredAddressType() throws Exception {
    UDP_MulticastInterface one = new UDP_MulticastInterface(config("INETV4AndOnePort", "239.255.0.2:5101", "none"), XPATH);
    assertEquals("239.255.0.2:5101", one.getMulticastAddress().toString());
    assertEquals(I_UnderlayAddress.AddressClass.Multicast, one.getMulticastAddress().getAddressClass());
    assertEquals("UDP_Multicast", one.getInterfaceID());
    one.close();

    UDP_MulticastInterface two = new UDP_MulticastInterface(config("INETV4AndTwoPorts", "239.255.0.2:5102:6000", "lo"), XPATH);
    // getInfo reports the first port, 5102, of the two-port address.
    assertEquals("5102", two.getInfo());
    two.close();

    UDP_MulticastInterface byAddress = new UDP_MulticastInterface(config("INETV4AndOnePort", "239.255.0.2:5103", "127.0.0.1"), XPATH);
    assertEquals("lo", byAddress.myNetworkInterface.getName());
    byAddress.close();

    UDP_MulticastInterface six = new UDP_MulticastInterface(config("INETV6AndOnePort", "[ff01::1]:5104", null), XPATH);
    // The IPv6 group prints in full, uncompressed form inside brackets.
    assertEquals("[ff01:0:0:0:0:0:0:1]:5104", six.getMulticastAddress().toString());
    assertEquals("IPv6_UDPMulticast", six.getProtocolType());
    six.close();

    try {
      new UDP_MulticastInterface(config("Bluetooth", "00:11:22:33:44:55", null), XPATH);
      fail();
    } catch (IllegalArgumentException expected) { }
  }

  @Test
  public void sentMessagesComeBackThroughTheUpcall() throws Exception {
    // Sending before start throws IllegalStateException.
    UDP_MulticastInterface mi = new UDP_MulticastInterface(new DradaDexConfig("dradadex.xml"), XPATH);
    Received received = new Received();
    mi.setUpcall(received);
    try {
      mi.sendMulticastMessage(message(new byte[] { 1 }));
      fail();
    } catch (IllegalStateException expected) { }

    mi.start();
    byte[] bytes = "hello group".getBytes();
    // The target is the group configured in dradadex.xml, so the packet comes back through the
    // upcall.
    mi.sendMessage(new INETv4OnePort("239.255.0.1:5007"), message(bytes));
    assertTrue(Arrays.equals(bytes, received.next()));
    // Counters after one packet: "hello group" is 11 bytes, so the sent and received byte counts
    // are both 11.
    assertEquals("1", mi.getStats("/*/MPacketsSent")[0].getValue());
    assertEquals("11", mi.getStats("/*/MBytesSent")[0].getValue());
    assertEquals("1", mi.getStats("/UDP_Multicast/MPacketsReceived")[0].getValue());
    assertEquals("11", mi.getStats("/*/MBytesReceived")[0].getValue());
    assertEquals("/239.255.0.1", mi.getStats("/*/MSubstrateAddress")[0].getValue());
    try {
      // The counters are read-only, so setStats fails with code 2.
      mi.setStats("/*/MPacketsSent", new Element("v"));
      fail();
    } catch (DradaDexStatsException e) {
      assertEquals(2, e.getCode());
    }
    try {
      // Sending to a group other than the current one throws a warning exception.
      mi.sendMessage(new INETv4OnePort("239.255.0.9:5007"), message(bytes));
      fail();
    } catch (DradaDexWarningRuntimeException expected) { }

    // Reset with the same, an empty or a non-string argument changes nothing
    mi.Reset("239.255.0.1:5007");
    mi.Reset("");
    mi.Reset(Integer.valueOf(1));
    mi.sendMulticastMessage(message(bytes));
    assertNotNull(received.next());

    // Reset while running receives on the new group at once
    mi.Reset("239.255.0.4:5009");
    mi.sendMulticastMessage(message(new byte[] { 4 }));
    assertTrue(Arrays.equals(new byte[] { 4 }, received.next()));

    // After stop the State statistic reads "1". The Reset that follows while stopped is the group
    // the next start joins, as getMulticastAddress and the echoed packet show.
    mi.stop();
    assertTrue(mi.getStats("/*/State")[0].getValue().equals("1"));
    mi.Reset("239.255.0.3:5008");
    mi.start();
    assertEquals("239.255.0.3:5008", mi.getMulticastAddress().toString());
    mi.sendMulticastMessage(message(new byte[] { 7, 7 }));
    assertTrue(Arrays.equals(new byte[] { 7, 7 }, received.next()));

    mi.close();
    // close is final: a later start throws IllegalStateException.
    try {
      mi.start();
      fail();
    } catch (IllegalStateException expected) { }
  }
}
