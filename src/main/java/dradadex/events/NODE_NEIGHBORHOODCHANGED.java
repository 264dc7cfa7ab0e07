package dradadex.events;

/**
 * The node's neighbourhood in the overlay has changed.
 */
public class NODE_NEIGHBORHOODCHANGED extends NOTIFICATION_EVENT {
}
