/*
 * Pairs a cached name with its logical address and records its LRU queue entry, which stays null
 * until a queue sets it.
 */
package dradadex.naming;

import dradadex.I_LogicalAddress;

/**
 * A name bound to a logical address, as held in the binding cache.
 */
class NamingBinding implements I_LRUObject {

    private String name;
    private I_LogicalAddress logicalAddress;
    private LRUTimeoutQueue.Entry timeoutQueueEntry = null;

    public NamingBinding(String name, I_LogicalAddress logicalAddress) {
        this.name = name;
        this.logicalAddress = logicalAddress;
    }

    public String getName() {
        return name;
    }

    public String getLogicalAddressString() {
        // String.valueOf turns a null address into the text "null" rather than throwing.
        return String.valueOf(logicalAddress);
    }

    public LRUTimeoutQueue.Entry getTimeoutQueueEntry() {
        return timeoutQueueEntry;
    }

    public void setTimeoutQueueEntry(LRUTimeoutQueue.Entry entry) {
        timeoutQueueEntry = entry;
    }
}
