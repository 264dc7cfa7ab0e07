package dradadex.events;

/**
 * The node's logical address has changed.
 */
public class NODE_LOGICALADDRESSCHANGED extends NOTIFICATION_EVENT {
}
