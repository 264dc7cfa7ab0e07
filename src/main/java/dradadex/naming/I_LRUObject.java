/*
 * Lets an object record the LRUTimeoutQueue entry that holds it, so that the entry can be found
 * directly from the object.
 */
package dradadex.naming;

/**
 * An object that an LRUTimeoutQueue can hold: it keeps the queue entry
 * that holds it, so that the queue can find it again.
 */
interface I_LRUObject {

    public LRUTimeoutQueue.Entry getTimeoutQueueEntry();

    public void setTimeoutQueueEntry(LRUTimeoutQueue.Entry entry);
}
