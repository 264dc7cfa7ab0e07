/*
 * Loops on a multicast socket with a short receive timeout, so that a die() request is noticed
 * after at most one timed-out receive when no traffic arrives. Each datagram is copied out of the
 * shared buffer, counted on the owner and passed up with the sender's address. Whether the loop
 * ends by die(), a socket error or an exception from the upcall, the finally block runs, marking
 * the receiver dead before it wakes the threads waiting on deathGuard.
 */
package dradadex.interfaces;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

/**
 * The receiver thread of a UDP_MulticastInterface: receives datagrams until
 * die(), counts each in the interface's statistics and hands it to the
 * interface's upcall. Once ended it reports isDead() and wakes the
 * interface's deathGuard.
 */
class MulticastReceiver implements Runnable {

  /** How long one receive blocks before the thread looks at die() again, in ms */
  private static final int RECEIVE_TIMEOUT = 200;

  private MulticastSocket socket;
  private UDP_MulticastInterface owner;
  private volatile boolean dying = false;
  private volatile boolean dead = false;

  MulticastReceiver(MulticastSocket socket, UDP_MulticastInterface owner) {
    this.socket = socket;
    this.owner = owner;
  }

  public void run() {
    // One buffer is reused for every receive, so each payload is copied out before the next
    // receive overwrites it.
    byte[] buffer = new byte[65536];
    try {
      socket.setSoTimeout(RECEIVE_TIMEOUT);
      while (!dying) {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
          socket.receive(packet);
        }
        catch (SocketTimeoutException e) {
          continue;
        }
        // A 1500-byte datagram adds one packet and 1500 bytes to the owner's counters and yields a
        // 1500-byte array for the upcall.
        owner.MReceivedPackets++;
        owner.MReceivedBytes += packet.getLength();
        byte[] data = new byte[packet.getLength()];
        System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
        if (owner.upcall != null) {
          owner.upcall.packetReceived(data,
              owner.createUnderlayAddress(packet.getAddress(), packet.getPort()));
        }
      }
    }
    catch (IOException e) {
      // the socket was closed: the receiver ends
    }
    finally {
      // dead is set before the notify, so a thread woken on deathGuard that then checks isDead()
      // sees true.
      dead = true;
      synchronized (owner.deathGuard) {
        owner.deathGuard.notifyAll();
      }
    }
  }

  public void die() {
    dying = true;
  }

  public boolean isDead() {
    return dead;
  }
}
