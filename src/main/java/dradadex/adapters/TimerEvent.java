/*
 * Pairs a due time in ms with the id of the timer it belongs to.
 */
package dradadex.adapters;

/**
    A timer event: the time it is due, in ms, and the id of its timer.
*/
public class TimerEvent
{
    private long time ;
    private Object timeID ;

    public TimerEvent( long time, Object timeID )
    {
        this.time = time ;
        this.timeID = timeID ;
    }

    public long getTime()
    {
        return time ;
    }

    public Object getTimeID()
    {
        return timeID ;
    }
}
