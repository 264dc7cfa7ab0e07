package dradadex.protocols.CT;

/**
 * A node of the CT protocol, which owns a head cache.
 */
public class CT_Node
{
    /**
     * The repository key of this node's own head, whose repository entry
     * the head cache keeps when it clears the record.
     */
    public HeadKey myHeadKey;
}
