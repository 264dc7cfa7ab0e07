package dradadex;

/**
 * The overlay protocol's forwarding engine, through which the message store
 * sends messages on.
 */
public interface I_ForwardingEngine {

  /**
   * Sends the message towards its destination, up the tree.
   */
  public void forwardToParent(OL_Message message);

  /**
   * Sends the message to this node's children in the tree.
   */
  public void forwardToChildren(OL_Message message);
}
