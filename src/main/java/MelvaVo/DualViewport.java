/*
 * Swapper over two views: the first goes to the base class, the second to refreshFor, and
 * getOtherView returns the current selection.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public class DualViewport extends ImageSwapperBase {
    public DualViewport(ImageView imageView, ImageView imageView2) {
        super(imageView);
        refreshFor(imageView2);
    }

    @Override
    public ImageViewport getOtherView() {
        return getSelection();
    }
}
