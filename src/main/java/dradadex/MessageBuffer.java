/*
 * A fixed-capacity FIFO queue shared by threads through its own monitor. Writers block while the
 * queue is full. Readers wait once, for at most their timeout, and get null if the queue is still
 * empty. Every add and remove calls notifyAll, which wakes both blocked writers and waiting
 * readers.
 */
package dradadex;

import java.util.Vector;

/**
 * A bounded queue of messages: a writer waits while it is full.
 */
public class MessageBuffer {

  private Vector queue = new Vector();
  private int size;
  private String name;

  /**
   * @param config the configuration
   * @param size the most messages the buffer holds
   * @param name the buffer's name
   */
  public MessageBuffer(DradaDexConfig config, int size, String name) {
    this.size = size;
    this.name = name;
  }

  /**
   * Appends the message, waiting while the buffer is full.
   */
  public synchronized void blockingWrite(Object message) throws InterruptedException {
    while (queue.size() >= size) {
      wait();
    }
    queue.addElement(message);
    notifyAll();
  }

  /**
   * Takes the oldest message, waiting up to timeout ms (0: not at all) for one.
   *
   * @return the message, or null if there is none
   */
  public synchronized Object read(long timeout) throws InterruptedException {
    // The timeout > 0 guard is needed because Object.wait(0) would wait forever, whereas here 0
    // means no wait. A single wait can also end early or with nothing queued, and then the caller
    // gets null and must retry.
    if (queue.isEmpty() && timeout > 0) {
      wait(timeout);
    }
    if (queue.isEmpty()) {
      return null;
    }
    Object message = queue.remove(0);
    // Wakes writers that are blocked in blockingWrite because the buffer was full.
    notifyAll();
    return message;
  }

  public synchronized int numInQueue() {
    return queue.size();
  }

  public String toString() {
    return name + " (" + queue.size() + "/" + size + ")";
  }
}
