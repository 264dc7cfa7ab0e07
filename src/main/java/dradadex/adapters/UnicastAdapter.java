/*
 * Supplies a node's clock, builds IPv4 interface addresses from text or bytes, and runs its
 * timers. Timers live in a TimerEventQueue that a daemon TimerEventProcessor thread drains. On
 * expiry, that thread calls this adapter, which forwards the id to the callback stored for it in
 * callbacks. Setting and clearing lock the queue so the queue and the callback table change
 * together.
 */
package dradadex.adapters;

import dradadex.I_InterfaceAddress;
import dradadex.I_TimerCallback;
import dradadex.I_UnicastAdapter;
import dradadex.address.INETv4OnePort;
import dradadex.address.InterfaceAddress;
import dradadex.address.StringInterfaceID;
import dradadex.address.SubstrateAddress;

import java.util.Hashtable;

/**
    The unicast adapter of a node: its clock, the interface addresses of its
    realm and protocol (IPv4 address and port underlay), and its timers, which
    one TimerEventProcessor thread runs on a TimerEventQueue.
*/
public class UnicastAdapter implements I_UnicastAdapter, I_TimerCallback
{
    String realm ;
    String protocol ;
    String interfaceID ;

    TimerEventQueue timerQueue ;
    TimerEventProcessor timerProcessor ;
    /** The callback of each timer that is set, by timer id */
    Hashtable callbacks ;

    /**
        @param realm the address realm of the addresses read from bytes
        @param protocol their protocol
        @param interfaceID their interface id
    */
    public UnicastAdapter( String realm, String protocol, String interfaceID )
    {
        this.realm = realm ;
        this.protocol = protocol ;
        this.interfaceID = interfaceID ;
        timerQueue = new TimerEventQueue() ;
        callbacks = new Hashtable() ;
        timerProcessor = new TimerEventProcessor( timerQueue ) ;
        timerProcessor.setCallback( this ) ;
        Thread thread = new Thread( timerProcessor, "TimerEventProcessor" ) ;
        // A daemon thread, so a running timer thread does not keep the JVM alive.
        thread.setDaemon( true ) ;
        thread.start() ;
    }

    public long getCurrentTime()
    {
        return System.currentTimeMillis() ;
    }

    /** Reads "a.b.c.d:port/realm/protocol/interfaceID", as InterfaceAddress prints it */
    public I_InterfaceAddress createInterfaceAddress( String address )
    {
        String[] parts = address.split( "/" ) ;
        if( parts.length != 4 ) return null ;
        try {
            return new InterfaceAddress( new SubstrateAddress( new INETv4OnePort( parts[0] ), parts[1], parts[2] ),
                                         new StringInterfaceID( parts[3] ) ) ;
        } catch( RuntimeException e ) {
            // A parse failure in any part gives null rather than an exception.
            return null ;
        }
    }

    /** Reads an IPv4 address and port, in this adapter's realm, protocol and interface id */
    public I_InterfaceAddress createInterfaceAddress( byte[] array, int offset )
    {
        // Only the IP and port come from the bytes; realm, protocol and interface id are this
        // adapter's. INETv4OnePort reads six bytes from offset.
        return new InterfaceAddress( new SubstrateAddress( new INETv4OnePort( array, offset ), realm, protocol ),
                                     new StringInterfaceID( interfaceID ) ) ;
    }

    /**
        Sets a timer that calls callback.timerExpired(id) once, delay ms from now.
        A timer already set with an equal id is replaced.
    */
    public void setTimer( Object id, long delay, I_TimerCallback callback )
    {
        synchronized( timerQueue ) {
            // Removing first means an equal id replaces the old timer instead of firing twice.
            timerQueue.remove( id ) ;
            callbacks.put( id, callback ) ;
            timerQueue.insert( new TimerEvent( getCurrentTime() + delay, id ) ) ;
            // Wakes any thread waiting on the queue's monitor, so the new due time is taken into
            // account.
            timerQueue.notifyAll() ;
        }
    }

    /** Clears the timer with an equal id, so that it never fires */
    public void clearTimer( Object id )
    {
        synchronized( timerQueue ) {
            timerQueue.remove( id ) ;
            callbacks.remove( id ) ;
        }
    }

    /** @return the ms left on the timer with an equal id (0 when due), or -1 if none is set */
    public long getTimer( Object id )
    {
        TimerEvent te = timerQueue.getEvent( id ) ;
        if( te == null ) return -1 ;
        // An event already due but not yet fired gives 0, not a negative value. Example: due at
        // 1000, now 1200, result 0.
        return Math.max( 0, te.getTime() - getCurrentTime() ) ;
    }

    /** Called by the timer thread: hands the expiry to the callback that set the timer */
    public void timerExpired( Object id )
    {
        // Removing the callback makes each timer fire at most once. A cleared timer has no
        // callback left and does nothing.
        I_TimerCallback callback = (I_TimerCallback) callbacks.remove( id ) ;
        if( callback != null ) callback.timerExpired( id ) ;
    }

    /** Stops the timer thread */
    public void stop()
    {
        timerProcessor.die() ;
    }
}
