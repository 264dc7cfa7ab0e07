package dradadex.events;

/**
 * The destination acknowledged a message end to end.
 */
public class E2EACK_RECEIVED extends NOTIFICATION_EVENT {
}
