/*
 * Turns a single text value into the XML shape the statistics tree expects: a get or set on a
 * one-step xpath yields one element that is named after the statistic and holds the value, and any
 * deeper path yields nothing. The write schema is the read schema, and the name stays
 * "SimpleStats" until a StatsProcessor renames the child.
 */
package dradadex.statistics;

import dradadex.DradaDexStatsException;
import dradadex.I_Stats;

import nu.xom.Element;

/**
 * A leaf of the statistics tree: one value, read with getStats() and
 * written with setStats(String). Subclasses give those two and
 * getReadSchema(String); the rest of the I_Stats side is built on them.
 */
public abstract class SimpleStats implements I_Stats
{
    protected String statisticsName = "SimpleStats";

    /**
     * @return the statistic's current value
     */
    protected abstract String getStats();

    /**
     * Sets the statistic from text.
     *
     * @return the new value
     * @throws DradaDexStatsException with code 2 if the statistic is read-only
     */
    protected abstract String setStats(String newValue) throws DradaDexStatsException;

    /**
     * A leaf has no children: only an xpath of one step matches it.
     */
    public Element[] getStats(String xPath) throws DradaDexStatsException
    {
        if( StatsProcessor.steps(xPath).length != 1 ) return new Element[0];
        return valueElement(getStats());
    }

    public Element[] setStats(String xPath, Element newValue) throws DradaDexStatsException
    {
        if( StatsProcessor.steps(xPath).length != 1 ) return new Element[0];
        // A read-only subclass throws from setStats, so no element is built.
        return valueElement(setStats(newValue.getValue()));
    }

    public Element[] getWriteSchema(String xPath) throws DradaDexStatsException
    {
        return getReadSchema(xPath);
    }

    public String getStatsName()
    {
        return statisticsName;
    }

    public void setStatsName(String name)
    {
        statisticsName = name;
    }

    private Element[] valueElement(String value)
    {
        Element element = new Element(statisticsName);
        element.appendChild(value);
        return new Element[] { element };
    }
}
