package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * The magnifying glass mouse tool: a press puts the view's glass under the pointer (or starts
 * resizing or closes it at its corners), a drag moves or resizes it. Also finds a view's magnifier
 * layer.
 */
public class ImageViewUtilities extends ViewerMouseTool {

    /** The view's magnifier layer, or null when it has none. */
    public static AnnotationLayer findAnnotationLayer(ImageView view) {
        List layers = view.getLayersOfType(AnnotationLayer.class);
        // When a view has several magnifier layers, only the first is used.
        return layers.isEmpty() ? null : (AnnotationLayer) layers.get(0);
    }

    /** Shows a quarter of the fitted image in the view: twice the fitted size, either way. */
    public static void applyQuarterMagnification(ImageView view) {
        // Dividing by the current relative zoom makes the end result fixed. At relative zoom 0.5
        // the factor is 4, and at 4 it is 0.5; either way the view ends at 2.
        view.zoom(2.0 / view.getRenderContext().getRelativeZoom());
    }

    /** The pan tool of the factory's viewer (the button beside the factory's window/level tool). */
    public static ViewerMouseTool fromFactory(ViewerToolFactory factory) {
        return new PanTool(factory.getFrame());
    }

    @Override
    public void onMousePress(ImageView view, Point2D point) {
        AnnotationLayer layer = findAnnotationLayer(view);
        if (layer != null) {
            // A view without a magnifier layer ignores the press.
            layer.getTool().mousePressed(point);
        }
    }

    @Override
    public void onMouseDrag(ImageView view, Point2D startPoint, Point2D endPoint) {
        AnnotationLayer layer = findAnnotationLayer(view);
        if (layer != null) {
            // Only the drag's end point reaches the tool; startPoint is not used.
            layer.getTool().mouseDragged(endPoint);
        }
    }

    @Override
    public Cursor getDefaultCursor() {
        return UiResources.MAG_GLASS_CURSOR;
    }

    @Override
    public ImageIcon getIcon() {
        return IconLoader.getIcon("magGlass.png");
    }
}
