/*
 * Records a head's time stamp, last result and criteria. The time stamp and criteria stay as
 * constructed, while the result can be overwritten after each exchange; toString prints "null" for
 * criteria not yet known.
 */
package dradadex.protocols.CT;

/**
 * What is known of a head: when it was last heard of, the result of the
 * last exchange with it, and the criteria it offers (null until known).
 */
public class OptionEntry
{
    private long timestamp;
    private byte result;
    private HeadCriteria criteria;

    public OptionEntry(long timestamp, byte result, HeadCriteria criteria)
    {
        this.timestamp = timestamp;
        this.result = result;
        this.criteria = criteria;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public byte getResult()
    {
        return result;
    }

    public void setResult(byte result)
    {
        this.result = result;
    }

    public HeadCriteria getCriteria()
    {
        return criteria;
    }

    public String toString()
    {
        return "Timestamp = [" + timestamp + "], Result = [" + result + "], Criteria = [" + criteria + "]";
    }
}
