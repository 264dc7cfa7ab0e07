package dradadex.events;

/**
 * A message that asks for an end-to-end acknowledgement was sent.
 */
public class MSG_WITH_E2EACK_SENT extends NOTIFICATION_EVENT {
}
