package dradadex.naming;

import dradadex.DradaDexWarningRuntimeException;

/**
 * LRUTimeoutQueue implements a queue that is ordered by two criteria: first,
 * its elements have a deadline for getting removed whether they like it or not,
 * second, the entries are removed by the LRU algorithm when they are added to
 * the queue.
 * <p>
 * This datastructure facilitates managing the NamingBinding objects that stay
 * in the cache for a scheduled TTL duration time and who are moved to the
 * end of the queue when "touched".
 * <p>
 * LRUTimeoutQueue = Least Recently Used Timeout queue (two way priority based list).
 * 
 */
final class LRUTimeoutQueue {
    private static final boolean debugLRUTimeoutQueue = false;
    private String name;
    public void addName(String name) {
        this.name = name;
    }
        
    private Entry head = null;
    private long timeoutTime;
    private static final int FORCE_REMOVE = -1;
    
    /** create a new LRUTimeoutQueue 
     * @param timeoutTime - the time an objects is added to the queue gets a deadline time calculated
     *                      by adding the timeoutTime to the System.currentTimeMillis()
     */
    public LRUTimeoutQueue(long timeoutTime) {
        this.timeoutTime = timeoutTime;
    }
    
    /** add or update a new I_LRUObject at the end (tail) of the list 
     * If it was in the queue it will get removed there first (and this will update the queueEntry)
     * then it will be added to the end
     * @param obj the object to be added
     */
    public synchronized void append(I_LRUObject obj) {
        long now = System.currentTimeMillis();
        
        // retrieve the entry from obj - if non-null, we need to update it, otherwise
        // we create a new entry
        Entry entry = obj.getTimeoutQueueEntry();
        long deadline;
        if( entry != null ) {   
            deadline = now + timeoutTime;
            
            // reuse the old entry (splice to the end)
            entry.deadline = deadline;
        
            // remove from body if exists
            if (head == null) {
                throw new DradaDexWarningRuntimeException("Cannot splice entry from zero length queue");
            }
            // An entry whose neighbours do not point back to it is no longer linked into this
            // queue, and splicing it would corrupt the list.
            if (entry.prev.next != entry || entry.next.prev != entry) {
                throw new DradaDexWarningRuntimeException("Entry is not element of queue");
            }
            removeEntry ( entry );
        } else {
            deadline = now + timeoutTime;
            entry = createEntry (obj, deadline);
        }
            
        // insert entry
        if (head == null) {
            head = entry;
            // The list is circular: a single entry links to itself, and head.prev is always the
            // tail.
            head.next = head.prev = head;
        } else {
            head.prev.next = entry;
            entry.next = head;
            // head.prev must be read here before the next line overwrites it, otherwise the link
            // to the old tail is lost.
            entry.prev = head.prev;
            head.prev = entry;
        }
    }
    
    /** remove the first removable object in the queue, removeable means that the deadline is older
     *  then the given "now"
     * @param before - all entries in the queue before the before time can be removed
     * @return the removed I_LRUObject or null
     */
    public synchronized I_LRUObject remove( long before ) {
        I_LRUObject result;
        // Appends always go to the tail with now + timeoutTime, so the head carries the earliest
        // deadline and only it needs checking. A before of FORCE_REMOVE (-1) removes the head
        // whatever its deadline.
        if (head != null && (before == FORCE_REMOVE || head.deadline < before) ) {
            Entry removed = head;
            result = head.lruObject;
            removeEntry(removed);
            removed.free();
        } else {
            result = null;
        }
        return result;  
    }
    
    /** forcefully remove the least recently used entry (the head)
     * @return the removed object or null if the queue is empty
     */
    public synchronized I_LRUObject removeLRU() {
        return remove( FORCE_REMOVE );
    }
    
    /** remove an object fron the timeout queue
     * @see LRUTimeoutQueue#removeLRU
     * @param o the I_LRUObject to be removed
     */
    public synchronized void remove( I_LRUObject o ) {
        // An object without an entry is not in the queue, so there is nothing to unlink.
        Entry entry = o.getTimeoutQueueEntry();
        if( entry != null ) {
            removeEntry(entry);
            entry.free();
        }
    }
    
    private void removeEntry(Entry removed) {
        // Head is advanced before unlinking. When the entry is the only one, the queue becomes
        // empty. The removed entry keeps its own links until it is relinked or freed.
        if (removed == head) {
            head = (head.next == head)? null : head.next;
        }
        removed.prev.next = removed.next;
        removed.next.prev = removed.prev;   
    }
    
    // emulating a mem_pool for Entry
    private Entry freeList = null;
    private Entry createEntry(I_LRUObject obj, long deadline) {
        Entry result;
        if( freeList != null ) {
            result = freeList;
            freeList = result.next;
            result.reset(obj, deadline);
        } else {
            result = new Entry(obj, deadline);
        }
        return result;
    }
    
    public String toString() {
        if( head == null ) {
            return "EMPTY LIST";
        } else {
            StringBuffer buf = new StringBuffer();
            Entry end = head.prev;
            Entry current = head;
            while(true) {
                buf.append(current + " prev: " + current.prev + " next: " + current.next + "\n");
                // Stops after printing the tail (head.prev), since the circular list never reaches
                // null.
                if( current == end || (current = current.next) == null ) break;
            }
            return buf.toString();
        }
    }
    
	/**
     * Entry holds the I_LRUObject in the list together with its deadline
     * and the links to its neighbours.
     */
    final public class Entry {
        public final long DEADLINE_NOT_SET  = -1;

        protected I_LRUObject lruObject;
        protected long deadline;
        protected Entry next;
        protected Entry prev;
        
        public String toString() {

            // Assumes every queued object is a NamingBinding.
            NamingBinding binding = (NamingBinding) lruObject;
            
            if( binding != null ) {
                return "<" + binding.getName() + 
                    ", " + binding.getLogicalAddressString() + 
                    ", " + (deadline % 100)  
                    + ">";
            } else {
                return "***NULL***";
            }
        }
        
        protected Entry (I_LRUObject lruObj, long deadline) {
            reset(lruObj, deadline);
        }
        
        protected void reset( I_LRUObject lruObj, long deadline ) {
            // Links the object back to this entry so append and remove(I_LRUObject) can find it.
            lruObj.setTimeoutQueueEntry(this);
            this.lruObject = lruObj;
            this.deadline = deadline;
            this.prev = null;
            this.next = null;
        }
        
        protected void free() {
            // With no entry set, a later append treats the object as new and creates an entry for
            // it.
            lruObject.setTimeoutQueueEntry(null);
            lruObject = null;
            deadline = DEADLINE_NOT_SET;
            prev = null;
            next = freeList;
        }
    }
}
