/*
 * Tests UnicastAdapter's timers and its interface-address parsing. The timer test registers timers
 * with different delays and callbacks and clears one of them. It then sleeps past every deadline
 * and checks that each Recorder saw only its own ids, in deadline order, even though one callback
 * throws. It ends by checking that stop ends timerProcessor. The address test round-trips an
 * address through its string and byte forms and checks that malformed text gives null.
 */
package dradadex.adapters;

import static org.junit.Assert.*;

import dradadex.I_InterfaceAddress;
import dradadex.I_TimerCallback;

import java.util.Vector;

import org.junit.Test;

public class UnicastAdapterTest
{
    /**
     * timerExpired is synchronized so that ids appended by the thread firing the timers are
     * recorded one at a time while the test thread later reads the Vector.
     */
    static class Recorder implements I_TimerCallback
    {
        final Vector fired = new Vector();
        public synchronized void timerExpired( Object id ) { fired.addElement( id ); }
    }

    @Test
    public void timersFireOnceInOrderToTheirOwnCallback() throws Exception
    {
        UnicastAdapter adapter = new UnicastAdapter( "realm", "udp", "if0" );
        Recorder a = new Recorder(), b = new Recorder();
        I_TimerCallback failing = new I_TimerCallback() {
            public void timerExpired( Object id ) { throw new RuntimeException( "callback fails" ); }
        };
        // The failing timer is due first, at 50 ms. a1, a2 and b2 fire after it, so an exception
        // from one callback does not stop the later ones.
        adapter.setTimer( "fail", 50, failing );
        adapter.setTimer( "b2", 300, b );
        adapter.setTimer( "a1", 100, a );
        adapter.setTimer( "a2", 200, a );
        adapter.setTimer( "cleared", 150, a );
        adapter.clearTimer( "cleared" );
        assertEquals( -1, adapter.getTimer( "cleared" ) );
        // b2 was set for 300 ms and only a few quick calls have run since, so the time left lies
        // in (200, 300]. Cleared or expired timers report -1.
        long left = adapter.getTimer( "b2" );
        assertTrue( left > 200 && left <= 300 );

        // 700 ms passes the latest deadline, 300 ms, with room to spare.
        Thread.sleep( 700 );
        assertEquals( "[a1, a2]", a.fired.toString() );
        assertEquals( "[b2]", b.fired.toString() );
        assertEquals( -1, adapter.getTimer( "b2" ) );
        adapter.stop();
        Thread.sleep( 100 );
        assertTrue( adapter.timerProcessor.isDead() );
    }

    @Test
    public void interfaceAddressesRoundTrip()
    {
        UnicastAdapter adapter = new UnicastAdapter( "realm", "udp", "if0" );
        I_InterfaceAddress ia = adapter.createInterfaceAddress( "10.1.2.3:4000/realm/udp/if0" );
        assertEquals( "10.1.2.3:4000/realm/udp/if0", ia.toString() );
        assertEquals( ia, adapter.createInterfaceAddress( ia.toString() ) );

        byte[] bytes = new byte[10];
        // Placing the encoding at offset 2 of a larger buffer checks that the byte-array factory
        // reads from its start offset, not from 0.
        System.arraycopy( ia.toByteArray(), 0, bytes, 2, ia.getSize() );
        I_InterfaceAddress back = adapter.createInterfaceAddress( bytes, 2 );
        assertEquals( ia, back );
        assertEquals( 6, back.getSize() );

        // A missing port, a port above 65535 and text of no address form all give null rather than
        // an exception.
        assertNull( adapter.createInterfaceAddress( "10.1.2.3/realm/udp/if0" ) );
        assertNull( adapter.createInterfaceAddress( "10.1.2.3:99999/realm/udp/if0" ) );
        assertNull( adapter.createInterfaceAddress( "garbage" ) );
        adapter.stop();
    }
}
