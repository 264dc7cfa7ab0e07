package dradadex.events;

/**
 * A new stream has arrived at this node.
 */
public class NEWSTREAM_ARRIVED_EVENT extends NOTIFICATION_EVENT {
}
