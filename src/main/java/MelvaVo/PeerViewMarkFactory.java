package MelvaVo;

/**
 * The marks of an R2 PeerView CAD result: the outlined findings, each with its outline, cluster
 * members included.
 */
public class PeerViewMarkFactory extends GenericMarkFactory
{
    /**
     * Anchors without an outline map to null; outlined anchors are returned unchanged.
     */
    protected OutlineAnchor toMark(OutlineAnchor anchor)
    {
        return anchor.getOutline() != null ? anchor : null;
    }
}
