package dradadex.MonitorAndControl;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class defines all of the operation (i.e. "<=",">=","==","!=","mod")
 * within them
 */

public class OperatorTable
{
  /**
   * Static, yet reset by every constructor. Creating another OperatorTable discards operations
   * added through earlier instances, for all instances.
   */
  private static Vector operators;

  /**
   * Default constructor
   */

  public OperatorTable()
  {
    operators = new Vector();
    loadStandardOperations();
  }

  /**
   * Load all of all the standard operations into vector
   */

  private void loadStandardOperations()
  {
    // Load order fixes the indexes seen by getOperator: 0 "==", 1 ">=", 2 "<=", 3 "!=", 4 "mod".
    addOperation(new EqualOp());
    addOperation(new GreaterEqualOp());
    addOperation(new LessEqualOp());
    addOperation(new NotEqualOp());
    addOperation(new ModEqu());
  }

  /**
   * get the total number of all defined operations
   * 
   * @return the total number of all defined operations
   */

  public int getLength()
  {
    return operators.size();
  }

  /**
   * get the operation string of i-th operation
   * 
   * @return the operation string
   */

  public String getOperator(int i)
  {
    // An index past the end returns null; a negative index throws from Vector.elementAt.
    if (i >= operators.size()) return null;
    return ((I_Operation) operators.elementAt(i)).getOpString();
  }

  /**
   * get the operation object by its string expression
   * 
   * @param operator
   *          the operation string
   * @return the operation object
   */

  public I_Operation getOperation(String operator)
  {
    // Matching ignores case and the first match in load order wins. A null or unknown operator
    // string returns null.
    for (int i = 0; i < operators.size(); i++)
    {
      if (((I_Operation) operators.elementAt(i)).getOpString()
          .equalsIgnoreCase(operator))
      {
        return (I_Operation) operators.elementAt(i);
      }
    }
    return null;
  }

  /**
   * add an operation to the "opertors" table.
   * 
   * @return return the status: success or failure
   */

  public boolean addOperation(I_Operation newOp)
  {
    // Vector.contains calls newOp.equals on each entry. Only "mod" and "==" compare by operator
    // string; the others compare by identity, so a new "<=" instance is added again and
    // getOperation still returns the first one.
    if (operators.contains(newOp))
    { return false; }
    operators.add(newOp);
    return true;
  }

  /**
   * This class defines "mod" function.
   */

  public class ModEqu implements I_Operation
  {
    /**
     * this function test if the statValue can be divided by refValue
     * 
     * @return true if yes; false if no
     */

    public boolean statOp(Object statValue, Object refValue)
    {
      // Get one element from the Array. This element should only appear once.
      statValue = ((Element[]) statValue)[0];

      // Get the value of that stat variable.
      String statText = ((Element) statValue).getFirstChild().getNodeValue();
      // Both values must be integer text. Example: stat "12" with divider "4" leaves 0, so true;
      // "10" with "4" leaves 2, so false. Unparsable text throws NumberFormatException and a
      // divider of "0" throws ArithmeticException; neither is caught here.
      String divider = (String) refValue;
      // Test if the stat is divisible by the divider.
      if (Integer.parseInt(statText) % Integer.parseInt(divider) == 0)
        return true;
      else
        return false;
    }

    /**
     * get the "mod" function string expression
     * 
     * @return the function string
     */

    public String getOpString()
    {
      return "mod";
    }

    /**
     * test if two operation objects equal to each other
     * 
     * @param o
     *          the other object to be compared
     * @return true if both has the same expression; false if not
     */

    public boolean equals(Object o)
    {
      if (!(o instanceof I_Operation)) return false;
      return ((I_Operation) o).getOpString().equals(getOpString());
    }
  }

  /**
   * This class defines "<=" function.
   */

  public class LessEqualOp implements I_Operation
  {
    /**
     * This function test if the stat value is less than or equal to the
     * refValue.
     * 
     * @return true if it is; false if not
     */

    public boolean statOp(Object statValue, Object refValue)
    {
      // Get one element from the Array. This element should only appear once.
      statValue = ((Element[]) statValue)[0];

      // Get the value of that stat variable.
      String statText = ((Element) statValue).getFirstChild().getNodeValue();

      // Identical text counts as equal; otherwise compare numerically.
      if (statText.equals((String) refValue)) return true;
      try
      {
        // Compared as long, so "007" <= "7" is true even though the texts differ. Identical text
        // is true even when it is not numeric.
        long numStat = Long.parseLong(statText);
        long numRef = Long.parseLong((String) refValue);
        if (numStat > numRef)
          return false;
        else
          return true;
      }
      catch (NumberFormatException e)
      {
        // Differing text that is not a valid long never satisfies the comparison.
        return false;
      }
    }

    /**
     * get the "<=" function string expression
     * 
     * @return the function string
     */

    public String getOpString()
    {
      return "<=";
    }
  }

  /**
   * This class defines "==" function.
   */

  public class EqualOp implements I_Operation
  {
    /**
     * This function tests if the stat value equals to the refValue.
     * 
     * @return true if it is equal; false if not
     */

    public boolean statOp(Object statValue, Object refValue)
    {
      // Get one element from the Array. This element should only appear once.
      statValue = ((Element[]) statValue)[0];

      // Get the value of that stat variable.
      String statText = ((Element) statValue).getFirstChild().getNodeValue();
      // Plain text comparison, unlike "<=" and ">=": "07" == "7" is false. A refValue that is not
      // a String never matches.
      if (statText.equals(refValue))
        return true;
      else
        return false;
    }

    /**
     * get the "==" function string expression
     * 
     * @return the function string
     */

    public String getOpString()
    {
      return "==";
    }

    /**
     * test if two operation objects equal to each other
     * 
     * @param o
     *          the other object to be compared
     * @return true if both has the same expression; false if not
     */

    public boolean equals(Object o)
    {
      if (!(o instanceof I_Operation)) return false;
      return ((I_Operation) o).getOpString().equals(getOpString());
    }
  }

  /**
   * This class defines ">=" function.
   */

  public class GreaterEqualOp implements I_Operation
  {
    /**
     * This function tests if the stat value is greater than or equal to the
     * refValue.
     * 
     * @return true if it is; false if not
     */

    public boolean statOp(Object statValue, Object refValue)
    {
      // Get one element from the Array. This element should only appear once.
      statValue = ((Element[]) statValue)[0];

      // Get the value of that stat variable.
      String statText = ((Element) statValue).getFirstChild().getNodeValue();
      // Identical text counts as equal; otherwise compare numerically.
      if (statText.equals((String) refValue)) return true;
      try
      {
        // Example: stat "15" >= reference "9" is true here because the values are compared as
        // numbers, not as text.
        long numStat = Long.parseLong(statText);
        long numRef = Long.parseLong((String) refValue);
        if (numStat < numRef)
          return false;
        else
          return true;
      }
      catch (NumberFormatException e)
      {
        return false;
      }
    }

    /**
     * get the ">=" function string expression
     * 
     * @return the function string
     */

    public String getOpString()
    {
      return ">=";
    }
  }

  /**
   * This class define "!=" function.
   */

  public class NotEqualOp implements I_Operation
  {
    /**
     * This function tests if the stat value is not equal to the refValue
     * 
     * @return true if it is; false if not
     */

    public boolean statOp(Object statValue, Object refValue)
    {
      // Get one element from the Array. This element should only appear once.
      statValue = ((Element[]) statValue)[0];

      // Get the value of that stat variable.
      String statText = ((Element) statValue).getFirstChild().getNodeValue();
      // Text comparison, so "07" != "7" is true.
      if (statText.equals((String) refValue))
        return false;
      else
        return true;
    }

    /**
     * get the "!=" function string expression
     * 
     * @return the function string
     */

    public String getOpString()
    {
      return "!=";
    }
  }
}
