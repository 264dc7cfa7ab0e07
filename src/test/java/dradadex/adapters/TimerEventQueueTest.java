/*
 * Exercises TimerEventQueue: events come off in time order, and they can be found, checked or
 * removed by key or by object.
 */
package dradadex.adapters;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimerEventQueueTest
{
    @Test
    public void eventsComeOffInTimeOrderAndCanBeRemoved()
    {
        TimerEventQueue queue = new TimerEventQueue();
        // An empty queue reports -1 as its earliest time.
        assertEquals( -1, queue.getMinEventTime() );
        TimerEvent late = new TimerEvent( 300, "late" );
        TimerEvent early = new TimerEvent( 100, "early" );
        TimerEvent middle = new TimerEvent( 200, "middle" );
        // Shares the time of middle, so both keys must remain findable.
        TimerEvent tie = new TimerEvent( 200, "tie" );
        queue.insert( late );
        queue.insert( early );
        queue.insert( middle );
        queue.insert( tie );

        assertEquals( 100, queue.getMinEventTime() );
        assertSame( middle, queue.getEvent( "middle" ) );
        // Removal from the top takes the earliest event, whatever order events were inserted in.
        assertSame( early, queue.removeTop() );

        assertSame( tie, queue.remove( "tie" ) );
        // Removing by key returns the event once. A second removal finds nothing and gives null.
        assertNull( queue.remove( "tie" ) );
        queue.remove( middle );
        assertFalse( queue.isPendingEvent( middle ) );

        // Only the latest event is left, and taking it empties the queue.
        assertSame( late, queue.removeTop() );
        assertTrue( queue.isEmpty() );
    }
}
