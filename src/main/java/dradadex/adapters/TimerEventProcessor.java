package dradadex.adapters;

import dradadex.I_TimerCallback;

/* Timer Event Processing Code
 */
class TimerEventProcessor implements Runnable
{
    TimerEventQueue myTimerQueue ;
    I_TimerCallback Callback ;
    String TimerProcDebug ;

    private boolean dying;        // set to true to shut down this
        // TimerEventProcessor.
    private boolean died;         // set to true when this 
                                  // TimerEventProcessor dies.
    boolean waiting;  // set to true when the TimerEventProcessor
                      // is sleeping but it can be notified to
                      // wake from its slumber and die.
    private Object waitingGuard;  // used to lock the waiting boolean
                                  // when accessing it
    private Thread thread;        // the thread running this processor

    TimerEventProcessor( TimerEventQueue timer )
    {
        super();
        myTimerQueue = timer ;
        dying=false;
        died=false;
        waiting=false;
        waitingGuard = new Object() ;
    }
    
    public void setCallback( I_TimerCallback uadapter )
    {
        Callback = uadapter ;
    }
    
    public void run()
    {
        Object ID ;         // associated event ID

        died = false;
        thread = Thread.currentThread();
        
        while (true){
            try {
                try {
                    try {
                        // waiting is raised under waitingGuard before dying is tested, the same
                        // lock die() holds while setting dying, so the two updates never
                        // interleave.
                        synchronized (waitingGuard) {
                            waiting = true;
                            TimerProcDebug = "Waiting";
                        }
                        if (dying) break;
                        ID = sleepUntilNextEvent() ;
                    } 
                    finally {
                        synchronized (waitingGuard) {
                            waiting = false;
                            TimerProcDebug = "DoneWaiting";
                        }
                    }
                }
                finally {
                    // Thread.interrupted() also clears the flag, so the next wait() does not throw
                    // at once. The one-second sleep can itself be interrupted; that lands in the
                    // outer catch and restarts the loop.
                    if (Thread.interrupted()) {
                        TimerProcDebug = "ClearingInterruptBit";
                        // give whoever interrupted the thread
                        // time to catch its breath
                        Thread.sleep(1000);
                    }
                }
                // Checked again after waking: when shutting down, an event already taken off the
                // queue is dropped, not delivered.
                if( dying ) {
                    TimerProcDebug = "ResettingTimer";
                    break;
                }
                
                TimerProcDebug = "InCallback";
                // An exception from the callback is logged and the loop goes on, so one failing
                // handler does not stop the timer thread.
                try {
                    if( !dying ) Callback.timerExpired( ID ) ;
                    } catch( java.lang.Exception e ) {
                        System.err.println( "Encountered exception \"" + e.getMessage() + "\" in timerExpired()" );
                        e.printStackTrace( System.err ) ;
                        }
            }
            catch( InterruptedException e ){
                // an interrupt just starts the next round of the loop
            }
            TimerProcDebug = "EndOfLoop";

        } //end while
        TimerProcDebug = "Dead";
        // dying is cleared so that run() can be started again on this object.
        dying = false;
        died = true;
        return;
    }
    
    /**
     * Blocks until the earliest event is due, removes it and returns its ID. An empty queue is
     * rechecked every 10 s. Otherwise it waits until the head is due, e.g. a head due 1500 ms from
     * now gives wait(1500). A head already due skips the wait.
     */
    private Object sleepUntilNextEvent() throws InterruptedException
    {
        while( true ) {
            Object resultID ;

            // We want to sleep until the next event is due
            // to happen. If there is an event due to happen we sleep
            // for an amount of time, and then retest. Once we wake up
            // we can check if there is a new earlier due event.
            // If not, we pluck off the event and deliver it.
            // If there is an event we are waiting for, we wait until
            // then. Otherwise we wait some long time, 10,000 ms, or 10 seconds.

            long delta = 10000; 

            synchronized ( myTimerQueue )
            {
                if (!myTimerQueue.isEmpty()){
                    delta = myTimerQueue.getMinEventTime() - System.currentTimeMillis() ;
                }

                //If wait() is interrupted while we're sleeping this throws an 
                //InterruptedException that's handled in run()
                if( delta > 0 ) myTimerQueue.wait( delta );
            
                // Tested again after waking, since wait() can return before the head is due, and
                // still under the lock, so a timer cleared meanwhile is not removed. If
                // nothing is due, the outer loop recomputes the wait.
                if( !myTimerQueue.isEmpty() &&
                    myTimerQueue.getMinEventTime() <= System.currentTimeMillis() )
                    {            
                    TimerEvent te = myTimerQueue.removeTop() ;    
                    resultID = te.getTimeID() ;
          
                    return resultID ;  // the only way to get our 
                                       // result
                } 
            }
        } //end while ( true )          
    }
    
    /**
     * Sets the TimerEventProcessor in 'dying' mode and interrupts the thread
     * if it is currently waiting.  
     */
    public void die()
    {
        synchronized( waitingGuard ){
            dying = true;
            // if the TimerEventProcessor is waiting then
            // interrupt it so that it can die
            if( waiting ){
                thread.interrupt();
            }
        }
    }
    
    /**
     * @return true if the TimerEventProcessor has died or is waiting, false, otherwise
     */
    public boolean isDead()
    {
        // A waiting processor counts as dead, as well as one whose run() has returned.
        if( died || waiting ) return true;
        return false;
    }
}
