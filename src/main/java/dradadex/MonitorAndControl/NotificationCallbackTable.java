package dradadex.MonitorAndControl;

import dradadex.DradaDexStatsException;

import java.util.Hashtable;

/**
 * Entry Table for call back functions. It implements both the I_ReceiveCallback
 * and I_TimeoutCallback interfaces so that later when processing a received
 * message it would invoke the receiveMessage function of this class.
 */

public class NotificationCallbackTable implements I_ReceiveCallback,
    I_TimeoutCallback
{
  /**
   * return the call back table
   * 
   * @return the call back table
   */

  public Hashtable getEntries()
  {
    // This is the live table, not a copy, so changes made through it affect later lookups.
    return entryTable;
  }

  /**
   * Keyed by Long message id. An entry stays until a timeout or a set-trigger reply with a stat
   * error removes it; notifications never remove it.
   */
  Hashtable entryTable = new Hashtable();

  /**
   * This function add one call back entry to the call back table
   * 
   * @param ncbe
   *          the callback entry to be added to the call back table
   * @param messageID
   *          message id of that call back
   */

  public void addNotificationCallback(NotificationCallbackEntryGroup ncbe,
      Long messageID)
  {
    // A second entry with the same id replaces the first. Hashtable throws NullPointerException on
    // a null id or entry.
    entryTable.put(messageID, ncbe);
  }

  /**
   * This is the function to remove one call back entry from the call back table
   * 
   * @param ID
   *          message id of the call back to be removed from the callback table
   */

  public void removeNotificationCallback(Long ID)
  {
    // A null or unknown id is ignored.
    if (ID != null) entryTable.remove(ID);
  }

  /**
   * This method is called when receive thread receiving an reply message. It
   * contains 2 cases, the message 1. is the one in the call back table whose
   * message id is included in the message. 2. replies a previously sent set
   * trigger message.
   */

  public synchronized void receiveMessage(MonMessage message)
  {
    // If it is a Notification message
    if (message.getType().equals("NotificationRequest"))
    {
      // Notifications are matched by the id of the original setup request, and unknown ids are
      // dropped. Message types other than these two are ignored.
      Long msgID = new Long(message.getMessageID());
      NotificationCallbackEntryGroup entry = (NotificationCallbackEntryGroup) entryTable
          .get(msgID);
      if (entry != null) entry.invokeNotificationCallback(message);
    }
    // If reply message is an SetTrigger Reply
    else if (message.getType().equals("SetTriggerReply"))
    {
      // get the message id of the reply
      long msgId = message.getMessageID();
      // get the corresponding call back entry
      NotificationCallbackEntryGroup ncb = (NotificationCallbackEntryGroup) entryTable
          .get(new Long(msgId));

      // if a entry is not found for this msg ID
      // it would be discarded
      if (ncb != null)
      {
        // The callback runs before any removal below, so it still sees a reply that reports an
        // error.
        ncb.invokeSetTriggerCallback(message);
      }
      // the statError in the reply is true, i.e. the trigger is not set
      // then the call back entry should be removed from the call back table
      for (int i = 0; i < message.getStatsCount(); i++)
      {
        // Any stat flagged as an error removes the entry; removing it again for later stats has no
        // effect. A stat whose check throws is skipped.
        try
        {
          if (message.isStatError(i))
          {
            // remove the call back entry from the call back table
            removeNotificationCallback(new Long(message.getMessageID()));
          }
        }
        catch (DradaDexStatsException e)
        {

        }
      }
    }
  }

  /**
   * this function would call the timeout function in the call back entry
   */

  synchronized public void timeoutMessage(MonMessage message)
  {
    // get the message id of the timeout message
    long msgId = message.getMessageID();
    // get the corresponding call back entry
    NotificationCallbackEntryGroup ncb = (NotificationCallbackEntryGroup) entryTable
        .get(new Long(msgId));

    // if it is not null, then invoke the call back function
    if (ncb != null) ncb.invokeTimeoutReqCallback(message);
    // the entry should be removed from the call back table
    removeNotificationCallback(new Long(msgId));
  }
}
