package dradadex.events;

/**
 * The node has become stable in its overlay.
 */
public class NODE_ISSTABLE extends NOTIFICATION_EVENT {
}
