/*
 * Builds a viewport on the series displayed by the swapper's selection: at its first image when
 * moving forward, at its last image when moving backward, and null when nothing is selected. The
 * factory method used fixes the direction, and the constructor calls refreshFor with the other
 * view right away.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public class PriorImageSwapper extends ImageSwapperBase {
    private boolean forward;

    private PriorImageSwapper(ImageView view, ImageView otherView, boolean forward) {
        super(view);
        this.forward = forward;
        refreshFor(otherView);
    }

    public static PriorImageSwapper createForward(ImageView view, ImageView otherView) {
        return new PriorImageSwapper(view, otherView, true);
    }

    public static PriorImageSwapper createBackward(ImageView view, ImageView otherView) {
        return new PriorImageSwapper(view, otherView, false);
    }

    @Override
    public ImageViewport getOtherView() {
        if (getSelection() == null)
            return null;

        RenderContext otherState = getSelection().getDisplayedDataset();
        ImageSeries otherSeries = otherState.getImage();
        int newIndex = forward ? 0 : otherSeries.getImageCount() - 1;
        return new ImageViewport(otherState, new StackPositionIndex(newIndex));
    }
}
