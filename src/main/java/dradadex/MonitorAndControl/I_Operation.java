package dradadex.MonitorAndControl;

/**
 * A trigger operation that compares a statistic with a reference value.
 */
public interface I_Operation
{
  /**
   * @param statValue
   *          the statistic, as an array holding one DOM element
   * @param refValue
   *          the reference value
   * @return true if the statistic satisfies the operation
   */
  public boolean statOp(Object statValue, Object refValue);

  /**
   * @return the operation's string expression, such as "=="
   */
  public String getOpString();
}
