package MelvaVo;

/**
 * The marks of an R2 RightOn CAD result: one mark at the centre of each finding; a calcification
 * cluster is one mark, its members get none.
 */
public class RightOnMarkFactory extends GenericMarkFactory
{
    protected OutlineAnchor toMark(OutlineAnchor anchor)
    {
        // Only the centre and the referenced image are kept; the outline is dropped.
        return new OutlineAnchor(anchor.getCenter(), null, anchor.getReferencedImage());
    }

    protected boolean marksMembers()
    {
        return false;
    }
}
