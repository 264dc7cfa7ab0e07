/*
 * Routes statistics requests from an owner to its children. An xpath is split into steps, the
 * first step is checked against the owner's name, the second picks children by name, and the rest
 * is passed down to each picked child behind a "*" step. Results from all matching children are
 * collected in the order the children were added. Reads and writes are gated by the constructor's
 * flags, and schema answers for direct children gain minOccurs and maxOccurs attributes.
 */
package dradadex.statistics;

import dradadex.DradaDexStatsException;
import dradadex.I_Stats;

import java.util.Vector;

import nu.xom.Element;

/**
 * Keeps the named child statistics of an I_Stats owner and answers the
 * owner's xpath queries over them. The first step of an xpath names the
 * owner (its statistics name, or <code>*</code>), each further step a child
 * name or <code>*</code>; several children may share a name.
 */
public class StatsProcessor
{
    /**
     * Operation codes for query(); the two schema codes sort last, so one comparison tells them
     * apart.
     */
    private static final int GET = 0, SET = 1, READ_SCHEMA = 2, WRITE_SCHEMA = 3;

    private I_Stats owner;
    private boolean readable;
    private boolean writable;

    /** The children, in the order they were added. */
    private Vector children = new Vector();

    /**
     * @param owner the object whose statistics these are
     * @param readable whether the statistics can be read
     * @param writable whether the statistics can be written
     */
    public StatsProcessor(I_Stats owner, boolean readable, boolean writable)
    {
        this.owner = owner;
        this.readable = readable;
        this.writable = writable;
    }

    /**
     * Adds a child statistic and gives it the name.
     *
     * @param minOccurs the fewest children of this name
     * @param maxOccurs the most children of this name, -1 for unbounded
     */
    public void addStatsElement(String name, I_Stats child, int minOccurs, int maxOccurs)
    {
        // The child is renamed, so its results and schema elements carry the name it is registered
        // under.
        child.setStatsName(name);
        children.addElement(new Child(name, child, minOccurs, maxOccurs));
    }

    /**
     * Removes each child that equals o.
     */
    public void removeStatsElement(Object o)
    {
        // Walking backwards keeps the indexes valid while elements are removed, so every match is
        // removed; each child's own equals decides, and an AddressEntryStats, for one, matches its
        // key.
        for( int i = children.size() - 1; i >= 0; i-- ) {
            if( ((Child) children.elementAt(i)).stats.equals(o) ) children.removeElementAt(i);
        }
    }

    public void removeAllStatsElement()
    {
        children.removeAllElements();
    }

    public Element[] getStatsResult(String xPath) throws DradaDexStatsException
    {
        if( !readable ) throw new DradaDexStatsException(owner.getStatsName(), 1);
        String[] steps = steps(xPath);
        // A one-step path naming the owner, such as "/If", wraps every child's value in one root
        // element named after the owner; a deeper path returns the children's elements without
        // that wrapper.
        if( steps.length == 1 && matches(steps[0], owner.getStatsName()) ) {
            Element root = new Element(owner.getStatsName());
            Element[] all = query(GET, new String[] { "*", "*" }, null);
            for( int i = 0; i < all.length; i++ ) root.appendChild(all[i]);
            return new Element[] { root };
        }
        return query(GET, steps, null);
    }

    public Element[] setStatsResult(String xPath, Element newValue) throws DradaDexStatsException
    {
        if( !writable ) throw new DradaDexStatsException(owner.getStatsName(), 2);
        return query(SET, steps(xPath), newValue);
    }

    public Element[] getReadSchemaResult(String xPath) throws DradaDexStatsException
    {
        return query(READ_SCHEMA, allChildrenIfOwner(steps(xPath)), null);
    }

    public Element[] getWriteSchemaResult(String xPath) throws DradaDexStatsException
    {
        // An unwritable processor answers a write-schema request with an empty result, where reads
        // and writes throw instead.
        if( !writable ) return new Element[0];
        return query(WRITE_SCHEMA, allChildrenIfOwner(steps(xPath)), null);
    }

    /**
     * @return the non-empty '/'-separated steps of xPath
     */
    static String[] steps(String xPath)
    {
        Vector steps = new Vector();
        String[] parts = xPath.split("/");
        for( int i = 0; i < parts.length; i++ ) {
            if( parts[i].length() > 0 ) steps.addElement(parts[i]);
        }
        // "/If//State/" gives [If, State]; leading, trailing and repeated slashes are dropped.
        return (String[]) steps.toArray(new String[steps.size()]);
    }

    private static boolean matches(String step, String name)
    {
        return step.equals("*") || step.equals(name);
    }

    private static String[] allChildrenIfOwner(String[] steps)
    {
        // A one-step path stands for the whole owner, so it is widened to all of the owner's
        // children.
        return steps.length == 1 ? new String[] { steps[0], "*" } : steps;
    }

    /**
     * Runs the operation on each child that the second step matches, with
     * the remaining steps. Each child is named after its place in the tree,
     * so a result for a whole child carries that name.
     */
    private Element[] query(int operation, String[] steps, Element newValue)
        throws DradaDexStatsException
    {
        Vector result = new Vector();
        // Fewer than two steps, or another owner's name, yields an empty result rather than an
        // error.
        if( steps.length < 2 || !matches(steps[0], owner.getStatsName()) ) return new Element[0];
        StringBuffer rest = new StringBuffer("/*");
        for( int i = 2; i < steps.length; i++ ) rest.append('/').append(steps[i]);
        for( int i = 0; i < children.size(); i++ ) {
            Child child = (Child) children.elementAt(i);
            if( !matches(steps[1], child.name) ) continue;
            Element[] found;
            switch( operation ) {
                case GET: found = child.stats.getStats(rest.toString()); break;
                case SET: found = child.stats.setStats(rest.toString(), newValue); break;
                case READ_SCHEMA: found = child.stats.getReadSchema(rest.toString()); break;
                default: found = child.stats.getWriteSchema(rest.toString()); break;
            }
            for( int j = 0; j < found.length; j++ ) {
                // Occurrence limits are added only when the path ends at the children, so deeper
                // schema elements keep what their own processors set.
                if( operation >= READ_SCHEMA && steps.length == 2 ) child.setOccurs(found[j]);
                result.addElement(found[j]);
            }
        }
        return (Element[]) result.toArray(new Element[result.size()]);
    }

    private static class Child
    {
        String name;
        I_Stats stats;
        int minOccurs, maxOccurs;

        Child(String name, I_Stats stats, int minOccurs, int maxOccurs)
        {
            this.name = name;
            this.stats = stats;
            this.minOccurs = minOccurs;
            this.maxOccurs = maxOccurs;
        }

        void setOccurs(Element schema)
        {
            schema.addAttribute(new nu.xom.Attribute("minOccurs", "" + minOccurs));
            // Limits of 1 and -1 give minOccurs="1" and maxOccurs="unbounded".
            schema.addAttribute(new nu.xom.Attribute("maxOccurs",
                maxOccurs == -1 ? "unbounded" : "" + maxOccurs));
        }
    }
}
