/*
 * Wrapper around a viewing area state that exposes its areas as frames; DEFAULT wraps the empty
 * state.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

public class ViewingFrameLayoutState
{
    public static final ViewingFrameLayoutState DEFAULT = new ViewingFrameLayoutState(ViewingAreaState.EMPTY);
    private final ViewingAreaState state;

    public ViewingFrameLayoutState(ViewingAreaState stateIn) { this.state = stateIn; }


    public ImmutableList getFrames() {
        return this.state.getAreas();
    }

    @Override
    public String toString()
    {
        // The banner line comes before the wrapped state's own text.
        return "================== ViewingFrameLayoutState =================\n" + this.state.toString();
    }
}
