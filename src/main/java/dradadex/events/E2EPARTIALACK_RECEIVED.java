package dradadex.events;

/**
 * Part of the receivers acknowledged a message end to end.
 */
public class E2EPARTIALACK_RECEIVED extends NOTIFICATION_EVENT {
}
