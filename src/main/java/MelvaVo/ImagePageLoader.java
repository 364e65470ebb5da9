/*
 * Sequence controller that builds an OrientationAlignmentStep for the step at a given index, and
 * replaces the current sequence's items when steps are applied.
 */
package MelvaVo;

import java.util.List;

public class ImagePageLoader extends SequenceController
{
    public ImagePageLoader(Viewer context, LayoutProtocol2 protocol, boolean tracking,
            KvCollectionAccess defaults)
    {
        super(context, protocol, tracking, defaults, new SequenceNavigationHandler());
    }

    @Override
    public ViewerActionListener createSequence(int stepIndex)
    {
        return new OrientationAlignmentStep(getViewerContext(), getStep(stepIndex));
    }

    @Override
    public void applySteps(List steps, boolean tracking)
    {
        getCurrentSequence().setItems(steps);
    }
}
