package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.rendering.ImageParameters;

import java.awt.geom.Point2D;

/**
 * Repeats a zoom on a linked film box: the current view's zoom is multiplied by the same scale and
 * panned by the same offset, given in pixel spacing units and converted with the view's own.
 */
public class ZoomOperationImpl extends LinkedViewHandler {
    private final double scale;
    private final Point2D offset;

    public ZoomOperationImpl(ImageView imageView, double scale, Point2D offset) {
        super(imageView);
        this.scale = scale;
        this.offset = offset;
    }

    @Override
    public void applyTo(FilmBox filmBox, boolean insideBounds) {
        ImageView view = filmBox.getCurrentView();
        if (view == null || !view.getRenderContext().hasValidImage()) {
            return;
        }
        ImageViewport viewState = view.getRenderContext();
        // The zoom compounds on the view's current value rather than replacing it. For example, a
        // relative zoom of 2.0 with a scale of 1.5 becomes 3.0.
        viewState.setRelativeZoom(viewState.getRelativeZoom() * scale);
        // An event without an offset zooms only.
        if (offset != null) {
            ImageParameters parameters = view.getDataset().getImageParameters(view.getCurrentImageId());
            // Dividing by the pixel spacing turns the offset into pixels of this view. For
            // example, an offset X of 3.0 with a pixel width of 0.5 adds 6 to pan X.
            view.pan(viewState.getPanX() + offset.getX() / parameters.getPixelWidth(),
                viewState.getPanY() + offset.getY() / parameters.getPixelHeight());
        }
        // The film box is redrawn once, after both zoom and pan are set.
        filmBox.refreshAll();
    }
}
