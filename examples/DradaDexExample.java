/*
 * Runs the middleware end to end from one configuration. Two overlay sockets share an in-process
 * forwarding engine, and a unicast message goes from socket a to socket b through the basic
 * service's state machine. A multicast interface then sends to its own group and hears the packet
 * back. Each exchange waits on the shared lock object until a receive callback notifies it or 5000
 * ms pass.
 */
import dradadex.DradaDexConfig;
import dradadex.I_ForwardingEngine;
import dradadex.I_Message;
import dradadex.I_ReceiveCallback;
import dradadex.I_UnderlayAddress;
import dradadex.OL_Message;
import dradadex.OL_Socket;
import dradadex.FSMSCXML.MessageStore;
import dradadex.adapters.UnicastAdapter;
import dradadex.interfaces.I_InterfaceUpcall;
import dradadex.interfaces.UDP_MulticastInterface;
import dradadex.protocols.DT.DT_LogicalAddress;

/**
 * An example of the library: two overlay sockets exchange a message through
 * the basic service, then a multicast interface sends a message to its group.
 * Run it from conf/ (see README.md).
 */
public class DradaDexExample {

  public static void main(String[] args) throws Exception {
    DradaDexConfig config = new DradaDexConfig("dradadex.xml");
    UnicastAdapter adapter = new UnicastAdapter("realm", "udp", "if0");

    // Two sockets, joined by the forwarding engine that an overlay protocol would supply
    final OL_Socket a = new OL_Socket(config, adapter, new DT_LogicalAddress(1, 1));
    final OL_Socket b = new OL_Socket(config, adapter, new DT_LogicalAddress(2, 2));
    // Routes every message to a when the destination is a's address and otherwise to b.
    // forwardToChildren does nothing, so only unicast (mode 3) traffic reaches the other socket.
    I_ForwardingEngine engine = new I_ForwardingEngine() {
      public void forwardToParent(OL_Message message) {
        OL_Socket to = message.getDestinationAddress().equals(a.getLogicalAddress()) ? a : b;
        to.getMessageStore().receiveMessage(message);
      }
      public void forwardToChildren(OL_Message message) {
      }
    };
    a.getMessageStore().setForwardingEngine(engine);
    b.getMessageStore().setForwardingEngine(engine);
    a.getMessageStore().start();
    b.getMessageStore().start();

    // The lock that main waits on and both callbacks notify.
    final Object arrived = new Object();
    MessageStore.setFSMCallback(MessageStore.FSM_BASIC, new I_ReceiveCallback() {
      public void receiveMessage(OL_Message message) {
        System.out.println("Socket " + b.getLogicalAddress() + " received \"" + new String(message.getPayload())
            + "\" from " + message.getSourceAddress());
        synchronized (arrived) {
          arrived.notifyAll();
        }
      }
    });
    OL_Message message = a.createMessage("hello overlay".getBytes());
    message.setDestinationAddress(b.getLogicalAddress());
    // Mode 3 is unicast: forward sends it through forwardToParent and deliver accepts it only at
    // its destination.
    message.setDeliveryMode((byte) 3);
    message.addExtension(a.getMessageStore().getMessageServiceExtension(MessageStore.FSM_BASIC));
    // Send and wait happen under one lock, so a callback on another thread cannot notify before
    // the wait begins.
    synchronized (arrived) {
      a.send(message);
      arrived.wait(5000);
    }
    a.getMessageStore().stop();
    b.getMessageStore().stop();

    // A multicast interface from the configuration sends to its group and hears it back
    UDP_MulticastInterface multicast =
        new UDP_MulticastInterface(config, "/Public/NetworkService/Interfaces/UDP_Multicast");
    multicast.setUpcall(new I_InterfaceUpcall() {
      public void packetReceived(byte[] data, I_UnderlayAddress sender) {
        System.out.println("Group " + multicast.getMulticastAddress() + " received \"" + new String(data)
            + "\" from " + sender);
        synchronized (arrived) {
          arrived.notifyAll();
        }
      }
    });
    multicast.start();
    synchronized (arrived) {
      multicast.sendMulticastMessage(new I_Message() {
        public byte[] toByteArray() {
          return "hello group".getBytes();
        }
      });
      arrived.wait(5000);
    }
    // Closed whether or not the packet came back, because the wait ends after 5000 ms in any case.
    multicast.close();
  }
}
