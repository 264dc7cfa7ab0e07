/*
 * Base for IP interfaces that takes its id from the configuration xpath and guards the socket
 * lifecycle with a small state machine: start() moves to running, stop() back to stopped, and
 * close() stops and then ends for good, each step calling the matching subclass socket hook at
 * most once per change. A subclass calls InitStatisticsStructure() before statistics are asked
 * for, because every stats method forwards to statsPro. Received packets reach the owner through
 * the registered upcall, and receiver threads signal their end on deathGuard.
 */
package dradadex.interfaces;

import dradadex.DradaDexConfig;
import dradadex.DradaDexStatsException;
import dradadex.I_Stats;
import dradadex.I_UnderlayAddress;
import dradadex.DradaDexConfigException;
import dradadex.address.INETv4OnePort;
import dradadex.address.INETv6OnePort;
import dradadex.statistics.SimpleStats;
import dradadex.statistics.StatsProcessor;
import dradadex.util.XmlUtil;

import java.net.Inet6Address;
import java.net.InetAddress;

import nu.xom.Element;

/**
 * The base of IP interfaces. Its keys sit under one xpath of the
 * configuration. It runs the lifecycle start(), stop(), close() through the
 * subclass's startSocket(), stopSocket() and closeSocket(), and keeps
 * <code>state</code>: 0 created, 1 stopped, 2 running, 4 closed.
 */
public abstract class IP_Interface implements I_Stats {

  public static final int CREATED = 0, STOPPED = 1, RUNNING = 2, CLOSED = 4;

  protected DradaDexConfig property;
  /** The xpath of the interface's keys, ending with '/' */
  protected String PROPERTY_NAME_PREFIX;
  /** The last step of the xpath */
  protected String InterfaceID;
  protected String AddressRealm;
  protected boolean IPv6Flag;
  protected int state = CREATED;
  /** Notified when a receiver thread of this interface has ended */
  protected Object deathGuard = new Object();
  protected StatsProcessor statsPro;
  protected String statisticsName;
  /** The owner's upcall for received packets, or null */
  protected I_InterfaceUpcall upcall;

  public IP_Interface(DradaDexConfig config, String xpath) {
    property = config;
    // Normalising to a trailing '/' lets subclasses append key names straight to the prefix.
    PROPERTY_NAME_PREFIX = xpath.endsWith("/") ? xpath : xpath + "/";
    String[] steps = PROPERTY_NAME_PREFIX.split("/");
    // String.split drops trailing empty parts, so the last element is the final name: "a/b/eth0/"
    // gives [a, b, eth0] and the id eth0.
    InterfaceID = steps[steps.length - 1];
    statisticsName = InterfaceID;
  }

  protected abstract void startSocket();

  protected abstract void stopSocket();

  protected abstract void closeSocket();

  public synchronized void start() {
    if (state == CLOSED) {
      throw new IllegalStateException("Interface " + InterfaceID + " is closed");
    }
    // The state is set only after startSocket() returns, so a start that throws leaves the old
    // state; starting an interface that is already running does nothing.
    if (state != RUNNING) {
      startSocket();
      state = RUNNING;
    }
  }

  /** Returns once the interface's receiver has ended */
  public synchronized void stop() {
    if (state == RUNNING) {
      stopSocket();
      state = STOPPED;
    }
  }

  /** Stops the interface and releases its socket */
  public synchronized void close() {
    // Stopping first means closeSocket() never runs on an interface still marked running; a second
    // close() finds CLOSED and does nothing.
    stop();
    if (state != CLOSED) {
      closeSocket();
      state = CLOSED;
    }
  }

  /** Registers the owner's upcall for the packets this interface receives */
  public void setUpcall(I_InterfaceUpcall upcall) {
    this.upcall = upcall;
  }

  public String getInterfaceID() {
    return InterfaceID;
  }

  public String getProtocolType() {
    return IPv6Flag ? "IPv6" : "IPv4";
  }

  /** @return an INETv4OnePort for "a.b.c.d:port", else an INETv6OnePort */
  public I_UnderlayAddress createUnderlayAddress(String address) {
    // Any text the IPv4 form rejects with a DradaDexConfigException is handed to the IPv6 form
    // instead.
    try {
      return new INETv4OnePort(address);
    }
    catch (DradaDexConfigException e) {
      return new INETv6OnePort(address);
    }
  }

  public I_UnderlayAddress createUnderlayAddress(InetAddress address, int port) {
    if (address instanceof Inet6Address) {
      return new INETv6OnePort(address, port);
    }
    return new INETv4OnePort(address, port);
  }

  /** The statistics every IP interface has: its id and its state */
  protected void InitStatisticsStructure() {
    // The processor is readable and writable, but both children refuse writes themselves with code
    // 2.
    statsPro = new StatsProcessor(this, true, true);
    statsPro.addStatsElement("InterfaceID", new ReadOnly() {
      protected String getStats() { return InterfaceID; }
    }, 1, 1);
    statsPro.addStatsElement("State", new ReadOnly() {
      // Reports the numeric state code, such as "2" while running.
      protected String getStats() { return "" + state; }
    }, 1, 1);
  }

  public Element[] getStats(String xpath) throws DradaDexStatsException {
    return statsPro.getStatsResult(xpath);
  }

  public Element[] setStats(String xpath, Element newValue) throws DradaDexStatsException {
    return statsPro.setStatsResult(xpath, newValue);
  }

  public Element[] getReadSchema(String xpath) throws DradaDexStatsException {
    return statsPro.getReadSchemaResult(xpath);
  }

  public Element[] getWriteSchema(String xpath) throws DradaDexStatsException {
    return statsPro.getWriteSchemaResult(xpath);
  }

  public String getStatsName() {
    return statisticsName;
  }

  public void setStatsName(String name) {
    statisticsName = name;
  }

  abstract class ReadOnly extends SimpleStats {
    /**
     * Inside this inner class statisticsName resolves to the inherited SimpleStats field, which is
     * the child's own name as set by addStatsElement, not the interface's name.
     */
    protected String setStats(String values) throws DradaDexStatsException {
      throw new DradaDexStatsException(statisticsName, 2);
    }
    public Element[] getReadSchema(String xpath) throws DradaDexStatsException {
      return XmlUtil.createSchemaElement(statisticsName, "xsd:String", null, null);
    }
  }
}
