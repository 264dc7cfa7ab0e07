package dradadex;

import nu.xom.Element;

/**
 * An object whose statistics can be read, and some written, by xpath.
 * The first step of an xpath names the object (its statistics name, or
 * <code>*</code>); each further step names a child statistic, or is
 * <code>*</code> for all of them. <code>/*</code> is the whole tree.
 */
public interface I_Stats {

  /**
   * @return one element per matched statistic, named after it
   */
  public Element[] getStats(String xpath) throws DradaDexStatsException;

  /**
   * Sets each matched statistic to the text of newValue.
   * @return the matched statistics after the change
   */
  public Element[] setStats(String xpath, Element newValue) throws DradaDexStatsException;

  /**
   * @return the schema elements of the matched statistics, for reading
   */
  public Element[] getReadSchema(String xpath) throws DradaDexStatsException;

  /**
   * @return the schema elements of the matched statistics, for writing
   */
  public Element[] getWriteSchema(String xpath) throws DradaDexStatsException;

  /**
   * The name that the first step of an xpath is matched against.
   */
  public String getStatsName();

  public void setStatsName(String name);
}
