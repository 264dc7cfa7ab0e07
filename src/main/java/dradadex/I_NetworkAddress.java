package dradadex;

/**
 * An address that packets are actually sent to: the key type of the
 * address repository's reverse index. Equal addresses must have equal
 * hash codes.
 */
public interface I_NetworkAddress {
}
