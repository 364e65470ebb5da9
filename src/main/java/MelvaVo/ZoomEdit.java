package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.rendering.ImageParameters;

import java.awt.geom.Point2D;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A zoom of one view, with the pan (in pixels) that came with it: undo restores the zoom and pans
 * back, redo applies them again.
 */
public class ZoomEdit extends AbstractUndoableEdit
{
    private final ImageView view;
    private final double previousZoom;
    private final double zoom;
    private final Point2D pixelPanDelta;

    public ZoomEdit(ImageView view, double previousZoom)
    {
        // A zero pan delta makes undo and redo change only the zoom.
        this(view, previousZoom, new Point2D.Double());
    }

    /**
     * The zoom values are pixel aspect zooms; the view's zoom when the edit is made is the one redo
     * applies.
     */
    public ZoomEdit(ImageView view, double previousZoom, Point2D pixelPanDelta)
    {
        this.view = view;
        this.previousZoom = previousZoom;
        // Read here, so the edit must be made after the new zoom is set on the view.
        this.zoom = view.getRenderContext().getPixelAspectZoom();
        this.pixelPanDelta = pixelPanDelta;
    }

    @Override
    public void undo()
    {
        super.undo();
        // -1 pans back by the delta that came with the zoom.
        apply(previousZoom, -1.0);
    }

    @Override
    public void redo()
    {
        super.redo();
        apply(zoom, 1.0);
    }

    private void apply(double pixelAspectZoom, double panDirection)
    {
        view.getRenderContext().setPixelAspectZoom(pixelAspectZoom);
        ImageParameters parameters = view.getDataset().getImageParameters(view.getCurrentImageId());
        // The pixel delta is divided by the current image's pixel width and height to get pan
        // units. For example, a delta of 10 with pixel width 0.5 moves the pan by 20.
        view.pan(view.getRenderContext().getPanX() + panDirection * pixelPanDelta.getX() / parameters.getPixelWidth(),
            view.getRenderContext().getPanY() + panDirection * pixelPanDelta.getY() / parameters.getPixelHeight());
        // Redraws every view of the film box.
        view.getDataSource().refreshAll();
    }

    @Override
    public String getPresentationName()
    {
        return "Zoom";
    }
}
