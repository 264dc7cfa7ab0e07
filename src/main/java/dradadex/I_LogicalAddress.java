package dradadex;

/**
 * An address of a node in an overlay network.
 */
public interface I_LogicalAddress extends I_Address {
}
