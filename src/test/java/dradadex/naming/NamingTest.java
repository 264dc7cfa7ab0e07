/*
 * Tests NamingPolicy and LRUTimeoutQueue. The policy test checks that every naming setting in
 * dradadex.xml is read, and that getInstance keeps one instance, returning it even for a null
 * config. The queue test appends bindings, re-appends one to make it the most recent, and checks
 * removal by least recent use, by reference and by deadline.
 */
package dradadex.naming;

import static org.junit.Assert.*;

import dradadex.DradaDexConfig;

import org.junit.Test;

public class NamingTest {

    @Test
    public void policyReadsEveryNamingKey() {
        NamingPolicy policy = NamingPolicy.getInstance(new DradaDexConfig("dradadex.xml"));
        assertEquals(60000, policy.getBindingTimeout());
        assertEquals(5000, policy.getBlockingAPITimeout());
        assertEquals(2, policy.getPushRadius());
        assertTrue(policy.doPushOnSetName());
        assertFalse(policy.doPushOnChangeOfLogicalAddress());
        assertEquals("SHA1withDSA", policy.getDigitalSignatureAlgorithm());
        assertEquals(1, policy.getMinimumQueryHopCount());
        assertEquals(3000, policy.getCertificateRequestTimeout());
        assertEquals("Naming", policy.getStatName());
        assertTrue(policy.cachePulledBindings());
        assertEquals(1000, policy.getEXPERIMENTqueryFrequency());
        assertEquals(0, policy.getEXPERIMENTQueryCount());
        assertSame(policy, NamingPolicy.getInstance(null));
    }

    @Test
    public void queueKeepsLruOrderAndRemovesPastDeadline() throws Exception {
        LRUTimeoutQueue queue = new LRUTimeoutQueue(100);
        NamingBinding a = new NamingBinding("a", null);
        NamingBinding b = new NamingBinding("b", null);
        NamingBinding c = new NamingBinding("c", null);
        queue.append(a);
        queue.append(b);
        queue.append(c);
        // Appending a again moves it behind c, so b becomes least recently used. The asserts below
        // also show that a's 100 ms deadline runs from this later append.
        queue.append(a);
        // A time 1 s in the past precedes every deadline, so nothing is removed.
        assertNull(queue.remove(System.currentTimeMillis() - 1000));
        assertSame(b, queue.removeLRU());
        queue.remove(c);
        // Removing c by reference also clears the binding's link to its queue entry.
        assertNull(c.getTimeoutQueueEntry());
        // After 150 ms, a's 100 ms timeout has passed, so remove(now) returns it and leaves the
        // queue empty.
        Thread.sleep(150);
        assertSame(a, queue.remove(System.currentTimeMillis()));
        assertNull(queue.removeLRU());
        assertEquals("EMPTY LIST", queue.toString());
    }
}
