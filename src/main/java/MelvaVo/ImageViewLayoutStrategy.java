package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

/**
 * Interface for strategies that lay out an image view based on a specific
 * protocol.
 *
 */
public interface ImageViewLayoutStrategy {

    /**
     * Returns true if it is safe to try and apply this strategy to the given image view.
     *
     * @param imageView the view that will be laid out
     * @return true if applicable.
     */
    boolean isApplicable(ImageView imageView);

    /**
     * Applies this layout strategy to the image view and image viewer based on the given protocol data.
     *
     * @param imageView the image view to lay out
     * @param protocolData the data from the protocol which determines how to lay out the images
     * @param imageViewer the image hanging grid that will hold the image view
     */
    void applyLayout(ImageView imageView, LayoutMode protocolData, Grid imageViewer);
}
