package dradadex.adapters;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
    The TimerEventQueue class implements a queue for timer events which
    allows timer events to be removed in the middle of the queue.    
*/
public class TimerEventQueue
{
    /**
     * Kept sorted by descending event time, so the earliest event is the last element and
     * getMinEventTime() and removeTop() work at the end of the Vector. Equal times sit together in
     * random order.
     */
    Vector TimeQueue ;
    Random random_number_generator;
    
    public TimerEventQueue()
    {
        TimeQueue = new Vector();
        random_number_generator = new Random();
    }
    
    /**
        Returns The event time of the next timer event on the queue, and
        -1 if the queue is empty.
    */
    public final synchronized long getMinEventTime()
    {
        // -1 marks an empty queue; test isEmpty() first, since -1 would read as a time long past.
        if (TimeQueue.size() == 0) return -1;
        TimerEvent te = (TimerEvent) TimeQueue.lastElement() ;
        return te.getTime();
    }

    /** Returns the first event on the queue that matches the specified
      * event id, or null if no such event is on the queue 
      */
    public final synchronized TimerEvent getEvent( Object id )
    {
      // Scans from index 0, the latest-due end, so among several matches the latest-due one is
      // returned.
      for( int i=0; i<TimeQueue.size(); i++ ){
        TimerEvent te = (TimerEvent)TimeQueue.elementAt( i );
        if( te.getTimeID().equals( id ) ){
          return te;
        }
      }
      return null;
    }
    
    /** Retrieve and remove the top (minimum) timer event on the
     *  queue. 
     *  @return the top timer event
     *  @exception NoSuchElementException if the queue is empty
     */
    public final synchronized TimerEvent removeTop()
    {
        // lastElement() on an empty Vector throws NoSuchElementException.
        TimerEvent return_value = (TimerEvent) TimeQueue.lastElement();
        TimeQueue.removeElementAt( TimeQueue.size() - 1 ) ;
        return return_value;
    }
    
    /** Insert a TimerEvent into the queue in time order. Random choice to insure that events 
     *  with equal event times are invoked in a random order.
     */
    public final synchronized void insert( TimerEvent te ) {
        int s = TimeQueue.size();
        int bottom_valid, top_valid, insertion_point;

        // Example: times [9,7,5,5,3] at indices 0..4, inserting 5. The first loop stops at index 3
        // with top_valid 4, and the second lowers bottom_valid to 2. The event goes at a random
        // index in 2..4, among the other 5s. Inserting 10 gives index 0; inserting 1 gives 5, the
        // new end.
        top_valid = 0;
        bottom_valid = 0;

        int i;

        // The queue is stored so that the earliest event is the
        // last element.

        // first, find, from the top down, the first point to insert

        for(i = s - 1; i >= 0; i-- ){
          if( te.getTime() <= ((TimerEvent)TimeQueue.elementAt(i)).getTime() ){
                top_valid = i+1;  // insert should go here to keep
                                  // the top elements in order
                break;
                }
        }
        bottom_valid = top_valid;
        
        // now find, in key order (from the bottom up), all of the events with
        // the same key.

        for(  ;i>=0; i-- ) {
          if( te.getTime() == ((TimerEvent)TimeQueue.elementAt(i)).getTime() ){
            bottom_valid = i;
          }
        }
        
        insertion_point = bottom_valid ; 
        
        if(bottom_valid != top_valid) {
          // With n = top_valid - bottom_valid + 1, the remainder lies in -(n-1)..n-1, so its
          // absolute value is an offset 0..n-1.
          insertion_point += java.lang.Math.abs(random_number_generator.nextInt() % (top_valid - bottom_valid + 1));
        }
        TimeQueue.insertElementAt(te, insertion_point);    
        }
   
   
    /** Removes a timer event from the queue. Since there can be multiple
     *  timer events with the same event time, we need to know
     *  which one to remove. It can be found be comparing objects
     *  @param te the event to remove. Only removes one.
    */
    public final synchronized void remove( TimerEvent te )
    {
        // Vector.removeElement matches with equals() and removes only the first occurrence.
        TimeQueue.removeElement( te ) ;
    }

    /** Remove the first elemnet in the queue with a key matching
     *  the argument. 
     * @return the removed element, or null if the element was not in the
     *  the queue

     */
    public final synchronized TimerEvent remove( Object id ){
      for( int i=0; i<TimeQueue.size(); i++ ){
        TimerEvent te = (TimerEvent)TimeQueue.elementAt( i );
        if( te.getTimeID().equals( id ) ){
          // Returning right after the removal means the shifted indices are never visited.
          TimeQueue.removeElementAt( i ); // remove when not iterating
          return te;
        }
      }
      return null;
    }

    /** Removes from the timer queue the timer events returned by the specified enumerator
        that are still pending.
    */
    public final synchronized void removeEvents( Enumeration e )
    {
        while( e.hasMoreElements() ) {
            TimerEvent delete_me = (TimerEvent)e.nextElement() ;
            if( isPendingEvent( delete_me ) ) remove( delete_me ) ;
            }       
    }
    
  
    /** Determines whether there are any events on the queue
     */
    public final synchronized boolean isEmpty()
    {
        return TimeQueue.isEmpty() ;
    }
    
    /** Determines whether an event is on the queue.
     */
    public final synchronized boolean isPendingEvent( TimerEvent se )
    {
        return TimeQueue.contains( se ) ;
    }

    /** Returns an enumerator to traverse the timer events on the queue
     */
    public final synchronized Enumeration getPendingEvents()
    {
       // The Enumeration reads the live Vector, not a copy, so later queue changes show through
       // it.
       return TimeQueue.elements() ;
    }  
}
