package dradadex.events;

/**
 * The base of every notification (upcall) event that a
 * <code>NotificationHandler</code> dispatches. A handler only
 * dispatches its subclasses.
 */
public class NOTIFICATION_EVENT {
}
