/*
 * Sets up a UDP multicast endpoint from configuration properties. The constructor reads the group
 * address, port and optional network interface, binds a MulticastSocket to the group port and
 * joins the group, then registers read-only statistics entries. startSocket and stopSocket run and
 * halt a receiver thread that shares that socket. Reset can rebuild the socket for another group.
 * Outgoing messages are accepted only for the interface's own group address and are sent as one
 * datagram each, with sent counters updated on success.
 */
package dradadex.interfaces;

import dradadex.DradaDexConfig;
import dradadex.DradaDexFatalRuntimeException;
import dradadex.DradaDexStatsException;
import dradadex.DradaDexWarningRuntimeException;
import dradadex.I_Message;
import dradadex.I_MulticastInterface;
import dradadex.I_UnderlayAddress;
import dradadex.address.INETv4OnePort;
import dradadex.address.INETv4TwoPorts;
import dradadex.address.INETv6OnePort;
import dradadex.statistics.SimpleStats;
import dradadex.util.XmlUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import nu.xom.Element;

public class UDP_MulticastInterface extends IP_Interface
  implements I_MulticastInterface
{
  /**
   * Appended to PROPERTY_NAME_PREFIX, this key's value names the address type; that type is then
   * appended after a slash to form the key holding the address string itself.
   */
  private static final String PHYSICAL_ADDRESS_PROPERTY_NAME = "MulticastAddress";
  /**
   * Optional key whose value may be an interface name, an address assigned to an interface, or
   * "none".
   */
  private static final String INTERFACE_PROPERTY_NAME = "NetworkInterface";

  // Statistics
  long MReceivedPackets;
  /**
   * Sent counters are only incremented by sendMulticastMessage, after a send returns without an
   * IOException.
   */
  long MSentPackets;
  long MReceivedBytes;
  long MSentBytes;

  InetAddress multicastAddress;
  /**
   * Both the destination port for sends and the local port the socket binds to.
   */
  int multicastport;
  /**
   * Lazily built by getUnderlayAddress, so it must be cleared whenever multicastAddress or
   * multicastport change.
   */
  I_UnderlayAddress myAddress;
  /**
   * Null leaves the outgoing interface at the socket's default.
   */
  NetworkInterface myNetworkInterface;
  
  private MulticastSocket MSock = null;
  private MulticastReceiver MRecv = null;
  
  public UDP_MulticastInterface(DradaDexConfig config, String xpath)
  {
    super(config, xpath);
    MulticastInterfaceInitialization();
  }

  public UDP_MulticastInterface(DradaDexConfig config, DatagramSocket usock, String xpath)
  {
    super(config, xpath);
    MulticastInterfaceInitialization();
  }

  /**
   * Order matters: the address must be parsed before createMulticastSocket binds and joins, and an
   * unsupported address type throws IllegalArgumentException before any socket exists.
   */
  public void MulticastInterfaceInitialization() {
    // Only fills the realm if the superclass left it null, e.g.
    // "ip_multicast_UDP_MulticastInterface".
    if (AddressRealm == null) AddressRealm = "ip_multicast_" + this.getClass().getSimpleName();
    // Initialize Variables for statistics
    MReceivedPackets = 0;
    MReceivedBytes = 0;
    MSentPackets = 0;
    MSentBytes = 0; 
    multicastport = 0;
    multicastAddress = null;
    IPv6Flag = false;
    
    String addrType = property.getStringProperty(
					 PROPERTY_NAME_PREFIX + PHYSICAL_ADDRESS_PROPERTY_NAME);
    // For example, with type "INETV4AndOnePort" the key becomes the prefix plus
    // "MulticastAddress/INETV4AndOnePort".
    String multicastAddressString = property.getStringProperty(
	PROPERTY_NAME_PREFIX + PHYSICAL_ADDRESS_PROPERTY_NAME + "/" + addrType);
    if(("INETV6AndOnePort").equals(addrType)) {
     INETv6OnePort tempAddr = new INETv6OnePort(multicastAddressString);
     multicastport = tempAddr.getPort();
     multicastAddress = tempAddr.getInetAddress();
     IPv6Flag = true;
    }else if(("INETV4AndTwoPorts").equals(addrType)) {
      INETv4TwoPorts tempAddr = new INETv4TwoPorts(multicastAddressString);
      // Of the two ports, only the node adapter port is used as the group port.
      multicastport = tempAddr.getNodeAdptPort();
      multicastAddress = tempAddr.getInetAddress();
    }else if(("INETV4AndOnePort").equals(addrType)) {
      INETv4OnePort tempAddr = new INETv4OnePort(multicastAddressString);
      multicastport = tempAddr.getPort();
      multicastAddress = tempAddr.getInetAddress();      
    }else {
      throw new IllegalArgumentException("The address type in the configuration file, \"" + 
                                         addrType + "\", is not supported by this interface.");
    }

    boolean isInterfaceDefined = property
        .testIfPropertyIsDefined(PROPERTY_NAME_PREFIX
            + INTERFACE_PROPERTY_NAME);
    if (isInterfaceDefined) {
      String interfaceString = property
          .getStringProperty(PROPERTY_NAME_PREFIX + INTERFACE_PROPERTY_NAME);
      // A null or "none" value, in any letter case, keeps the default interface.
      if (interfaceString==null || "none".equalsIgnoreCase(interfaceString)) {
        myNetworkInterface = null;
      } else {
        try {
          myNetworkInterface = NetworkInterface
              .getByName(interfaceString);
        } catch (Exception e) {
          property.log.println("WARNING: network interface '"
              + interfaceString + "' was not parsed");
          e.printStackTrace(property.log);
        }
        // Reached when getByName returned null or threw, since the exception above is only logged.
        if (myNetworkInterface==null) {
          // Not an interface name, try it as an address of an interface
          try {
            InetAddress ifaceAddress = InetAddress.getByName(interfaceString);
            // If no interface owns this address, the result is null and the default interface is
            // used without any error.
            myNetworkInterface = NetworkInterface
                .getByInetAddress(ifaceAddress);
          } catch (UnknownHostException e) {
            throw new DradaDexWarningRuntimeException(
                "Could not parse the interface string '" + interfaceString
                    + "' for interface:" + this.InterfaceID, e);
          } catch (SocketException e) {
            throw new DradaDexWarningRuntimeException(
                "Could not get the NetworkInterface for interface:"
                    + this.InterfaceID + " with address:" + interfaceString,
                e);
          }
        }
      }
    }
	// Any failure in socket creation or group join aborts construction with a fatal exception.
	createMulticastSocket();
    
	// Initialize data structure for Manager Communication
	InitStatisticsStructure();
  }
  
  private void createMulticastSocket() {
	// Create a Multicast Socket
	try {
	  // Binds the group port on all local addresses; with port 0 the system picks a free port,
	  // which getInfo then reports.
	  MSock = new MulticastSocket(multicastport);
	  // Set before joinGroup so the join happens on the chosen interface.
	  if (myNetworkInterface != null) MSock.setNetworkInterface(myNetworkInterface);
	} catch (IOException e) {
	  throw new DradaDexFatalRuntimeException("UDP_MulticastInterface["
					   +InterfaceID+"]: Could not create Receive Multicast Socket",e);
	}

      // Join the multicast Group
    try {
      MSock.joinGroup(multicastAddress); 
    } catch (IOException e) {
    	// Closed so a failed join does not keep the port bound.
    	MSock.close();
    	throw new DradaDexFatalRuntimeException("UDP_MulticastInterface["+
                                             InterfaceID+"]: Could not join Multicast Group",e);
    }
  }

 /**
  * Does nothing if a receiver already exists, so repeated calls start at most one thread on MSock.
  */
 protected void startSocket() {
   if (MRecv==null) {
 
   // Start a receiver thread for the multicast groups
    MRecv = new MulticastReceiver(MSock, this);
    new Thread(MRecv,"MulticastReceiver").start();
   }
  }

 /**
  * Signals the receiver and then blocks on deathGuard until it reports itself dead; interrupts are
  * ignored, so the wait continues until then.
  */
 protected void stopSocket() {
   if(MRecv != null) {
     MRecv.die();
     synchronized(deathGuard){
       while(!MRecv.isDead()){
         try{ deathGuard.wait(); }catch (InterruptedException e){}
       }
     }
   }
   // Cleared so a later startSocket creates a new receiver.
   MRecv = null;
 }
 
 protected void closeSocket() {
   MSock.close();
 }

/**
 * Only a non-empty String differing from the current address triggers a rebuild; every path
 * returns true. An address of another class leaves group and port unchanged, yet the socket is
 * still recreated.
 */
public boolean Reset(Object socketObj) {
    if(socketObj instanceof String) {
        String addressString = (String)socketObj;
        if(addressString==null || addressString.length() ==0) return true;
        I_UnderlayAddress address = createUnderlayAddress(addressString);
        if(address.equals(getUnderlayAddress())) return true;
        if(address instanceof INETv4OnePort) {
          INETv4OnePort myAddress = (INETv4OnePort)address;
          multicastAddress = myAddress.getInetAddress();
          multicastport = myAddress.getPort();
          IPv6Flag = false;
        }else if(address instanceof INETv6OnePort) {
          INETv6OnePort myAddress = (INETv6OnePort)address;
          multicastAddress = myAddress.getInetAddress();
          multicastport = myAddress.getPort();
          IPv6Flag = true;
        }
        // The cached underlay address is rebuilt from the new group address
        this.myAddress = null;

        // A running receiver is stopped and the old socket closed before createMulticastSocket
        // binds the same or a new port and joins the group again; the receiver then restarts on it.
        boolean receiving = MRecv != null;
        // The receiver is stopped before the close so it never reads from a closed socket, and it
        // is restarted only if it was running before.
        stopSocket();
        if(MSock!=null)
        	MSock.close();
        createMulticastSocket();
        if(receiving) startSocket();
    }
    return true;
}

  public String getProtocolType(){
    return super.getProtocolType()+"_UDPMulticast";
  }

  /**
   * Reports the bound local port as a decimal string, e.g. "5000".
   */
  public Object getInfo(){
    int port = MSock.getLocalPort();
    return new String (""+port);
  }
  
  public I_UnderlayAddress getUnderlayAddress(){
    if (myAddress==null) {
      myAddress = createUnderlayAddress(multicastAddress,multicastport);
      // Marking the class as Multicast lets callers tell this address from unicast ones.
      myAddress.setAddressClass(I_UnderlayAddress.AddressClass.Multicast);
    }
    return myAddress;
  }
  public I_UnderlayAddress getMulticastAddress(){
    return getUnderlayAddress();
  }
  
  public void sendMessage(I_UnderlayAddress dst, I_Message msg){
    // Only the interface's own group address is a valid destination; any other address throws a
    // warning exception.
    if (dst.equals(getUnderlayAddress())) {
      sendMulticastMessage(msg);
    } else {
      throw new DradaDexWarningRuntimeException("UDP_Multicast interface("+this.getInterfaceID()
                                           + ") with address : "+ this.getUnderlayAddress() +
                                           " is unable to send a message to destination"+dst);
    }
  }
  
  public void sendMulticastMessage(I_Message msg){
    // Stopped, created and closed count as not running; sending in any other state is allowed.
    if (state==STOPPED || state==CREATED || state == CLOSED) {
        throw new IllegalStateException(
        "UDP_MulticastInterface: tries to send message when interface was not running.");
    }
    
    // A missing socket only prints a notice; the message is dropped without an exception.
    if (MSock == null) {
      System.out.println("UDP_MulticastAdapter: " +
			   "UDP multicast socket is not activated in this adapter, " +
			   "message is dropped.");
    } else {
      byte[] content = msg.toByteArray();
      // The whole serialized array is sent as one datagram to the group address and port.
      DatagramPacket Beacon = new DatagramPacket(content, content.length,
					       multicastAddress, multicastport);
      try {
        MSock.send(Beacon);
        // Record Statistics
        MSentPackets++;
        MSentBytes += content.length;
      } catch (IOException e) {
        // A send error is logged and swallowed, so the caller is not told and the counters stay
        // unchanged.
        property.err.println("UDP_MulticastAdapter: Exception when sending a multicast message - " + e.toString() + "\n");
      }
    }
  }

  // Statistics
  public long getMReceivedPackets(){
    return MReceivedPackets;
  }
  public long getMReceivedBytes(){
    return MReceivedBytes;
  }

  public long getMSentPackets(){
    return MSentPackets;
  }
  public long getMSentBytes(){
    return MSentBytes;
  }
  // ================= Query Interface ================================

  protected void InitStatisticsStructure()
  {
    super.InitStatisticsStructure();

    statsPro.addStatsElement("MSubstrateAddress", new MulticastAddressQuery(),1,1);
    statsPro.addStatsElement("MPacketsReceived", new MulticastPacketsReceived(),1,1);
    statsPro.addStatsElement("MBytesReceived", new MulticastBytesReceived(),1,1);
    statsPro.addStatsElement("MPacketsSent", new MulticastPacketsSent(),1,1);
    statsPro.addStatsElement("MBytesSent", new MulticastBytesSent(),1,1);
  }
  
  class MulticastAddressQuery extends SimpleStats {

    protected String getStats(){
      return new String(multicastAddress.toString());
    }
    protected String setStats(String values)throws DradaDexStatsException{
      // Every entry here rejects writes by throwing with code 2.
      throw new DradaDexStatsException(statisticsName, 2);
    }
    public Element[] getReadSchema(String event)throws DradaDexStatsException{
      return XmlUtil.createSchemaElement(statisticsName,"IPV4AndPort",null, null);  
    }
  }
  
  class MulticastPacketsReceived extends SimpleStats {
    protected String getStats(){
      // Reads the field directly, so the value is whatever the receive side has last stored.
      return new String(MReceivedPackets+"");
    }
    protected String setStats(String values)throws DradaDexStatsException{
      throw new DradaDexStatsException(statisticsName, 2);
    }
    public Element[] getReadSchema(String event)throws DradaDexStatsException{
      return XmlUtil.createSchemaElement(statisticsName,"xsd:Long",null, null);  
    }
  }

  class MulticastBytesReceived extends SimpleStats{
    protected String getStats(){
      return new String(MReceivedBytes+"");
    }
    protected String setStats(String values)throws DradaDexStatsException{
      throw new DradaDexStatsException(statisticsName, 2);
    }
    public Element[] getReadSchema(String event)throws DradaDexStatsException{
      return XmlUtil.createSchemaElement(statisticsName,"xsd:Long",null, null);  
    }
  }
  
  class MulticastPacketsSent extends SimpleStats {
    protected String getStats(){
      return new String(MSentPackets+"");
    }
    protected String setStats(String values)throws DradaDexStatsException{
      throw new DradaDexStatsException(statisticsName, 2);
    }
    public Element[] getReadSchema(String event)throws DradaDexStatsException{
      return XmlUtil.createSchemaElement(statisticsName,"xsd:Long",null, null);  
    }
  }
  
  class MulticastBytesSent extends SimpleStats {
    protected String getStats(){
      // Counts payload bytes only, without UDP or IP headers.
      return new String(MSentBytes+"");
    }
    protected String setStats(String values)throws DradaDexStatsException{
      throw new DradaDexStatsException(statisticsName, 2);
    }
    public Element[] getReadSchema(String event)throws DradaDexStatsException{
      return XmlUtil.createSchemaElement(statisticsName,"xsd:Long",null, null);  
    }
  }
}
