package dradadex.events;

/**
 * An event that the middleware raises for itself.
 */
public class INTERNAL_EVENT extends NOTIFICATION_EVENT {
}
