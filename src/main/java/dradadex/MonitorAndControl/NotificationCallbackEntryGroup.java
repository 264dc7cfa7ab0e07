package dradadex.MonitorAndControl;

/**
 * This class takes the call back functions as inputs so that later when
 * receiving an event notification, the receive thread would invoke the
 * notifictionCallBack
 */

public class NotificationCallbackEntryGroup
{
  // call back function for setup request
  I_ReceiveCallback setupRequestCallback;

  // call back function for notification
  I_ReceiveCallback notificationCallback;

  // time out call back function
  I_TimeoutCallback setupTimeoutCallback;

  /**
   * Save notification call back functions
   * 
   * @param callbackForReq
   *          the call back function for setup reply
   * @param callbackForNoti
   *          the call back function for notification
   * @param tOForReq
   *          time out call back function for setup request
   */

  public NotificationCallbackEntryGroup(I_ReceiveCallback callbackForReq,
      I_ReceiveCallback callbackForNoti, I_TimeoutCallback tOForReq)
  {
    // Any of the three callbacks may be null. Each invoke method checks only its own callback, so
    // an entry can register just the events it cares about.
    this.setupRequestCallback = callbackForReq;
    this.setupTimeoutCallback = tOForReq;
    this.notificationCallback = callbackForNoti;
  }

  /**
   * this function can be invoked by the receive thread when setup request is
   * timeout
   * 
   * @param message
   *          the timeout message
   */

  public void invokeTimeoutReqCallback(MonMessage message)
  {
    // With no timeout callback, a timeout for this entry does nothing.
    if (this.setupTimeoutCallback != null)
      this.setupTimeoutCallback.timeoutMessage(message);
  }

  /**
   * this function can be invoked by the receive thread when it receive SetSetup
   * reply
   * 
   * @param message
   *          the SetSetup reply message
   */

  public void invokeSetTriggerCallback(MonMessage message)
  {
    // Set-trigger replies go to the setup request callback; there is no separate reply field.
    if (this.setupRequestCallback != null)
      this.setupRequestCallback.receiveMessage(message);
  }

  /**
   * this function can be invoked by the receive thread when it receive one
   * Notification message. It invoke the user supplied call back functions to
   * process the notification messages
   * 
   * @param message
   *          the received notification reply
   */

  public void invokeNotificationCallback(MonMessage message)
  {
    // A null notification callback makes notifications for this entry do nothing.
    if (this.notificationCallback != null)
      notificationCallback.receiveMessage(message);
  }
}
