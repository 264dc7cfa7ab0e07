package dradadex.events;

/**
 * A naming event: a name was bound, changed or removed.
 */
public class NAMING_EVENT extends NOTIFICATION_EVENT {
}
