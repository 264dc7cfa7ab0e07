/*
 * Holds one monitoring message as read, with one error flag per statistic it carries. Its count of
 * statistics is the length of that flag array.
 */
package dradadex.MonitorAndControl;

import dradadex.DradaDexStatsException;

/**
 * A monitoring message: its type ("NotificationRequest", "SetTriggerReply",
 * ...), the id of the request it belongs to, and for each statistic it
 * carries whether that statistic is in error.
 */
public class MonMessage
{
  private String type;

  private long messageID;

  private boolean[] statErrors;

  /**
   * @param type
   *          the message type
   * @param messageID
   *          the id of the request this message belongs to
   * @param statErrors
   *          for each statistic, whether it is in error
   */
  public MonMessage(String type, long messageID, boolean[] statErrors)
  {
    this.type = type;
    this.messageID = messageID;
    // The array is kept, not copied, so later changes by the caller show in this message.
    this.statErrors = statErrors;
  }

  public String getType()
  {
    return type;
  }

  public long getMessageID()
  {
    return messageID;
  }

  public int getStatsCount()
  {
    return statErrors.length;
  }

  /**
   * @return true if the i-th statistic is in error
   * @throws DradaDexStatsException
   *           (code 1) if the message holds no i-th statistic
   */
  public boolean isStatError(int i) throws DradaDexStatsException
  {
    // For a message with 3 statistics, valid indexes are 0 to 2; i = 3 or i = -1 throws with code
    // 1 and the name "Stat3" or "Stat-1".
    if (i < 0 || i >= statErrors.length)
      throw new DradaDexStatsException("Stat" + i, 1);
    return statErrors[i];
  }
}
