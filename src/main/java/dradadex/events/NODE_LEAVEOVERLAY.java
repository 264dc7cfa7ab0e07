package dradadex.events;

/**
 * The node has left its overlay.
 */
public class NODE_LEAVEOVERLAY extends NOTIFICATION_EVENT {
}
