/*
 * Keeps the overlay graphics attached to one image view, telling each graphic when it is attached
 * or detached, reporting the screen rectangles that need repainting, and painting them. The
 * needsRedraw flag starts true, is set again by getDirtyRegions whenever an enabled graphic
 * exists, and is cleared by paint, so isRedrawNeeded reflects what happened between those two
 * calls.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GraphicLayer {

    private List graphics;
    private ImageView imageView;
    private boolean needsRedraw;

    public GraphicLayer(ImageView imageView) {
        this.imageView = imageView;
        graphics = new ArrayList();
        needsRedraw = true;
    }

    public boolean isRedrawNeeded() {
        return needsRedraw;
    }

    public void detachAll() {
        AttachableOverlay graphic;
        // The update clause runs after the body assigns graphic, so each graphic is deselected
        // with the view's current object before the list is cleared.
        for(Iterator itrGraphic = graphics.iterator(); itrGraphic.hasNext(); graphic.onDeselected(imageView.getCurrentObject())) {
            graphic = (AttachableOverlay)itrGraphic.next();
        }

        graphics.clear();
    }

    public void addAll(List list) {
        AttachableOverlay graphic;
        // Goes through add, so each graphic is also selected with the view's current object.
        for(Iterator iterator = list.iterator(); iterator.hasNext(); add(graphic)) {
            graphic = (AttachableOverlay)iterator.next();
        }

    }

    public void add(AttachableOverlay graphic) {
        graphics.add(graphic);
        graphic.onSelected(imageView.getCurrentObject());
    }

    public List getDirtyRegions() {
        ImageViewTransform transform = getViewTransform();
        List regions = new ArrayList();
        for(Iterator iRectProvider = graphics.iterator(); iRectProvider.hasNext();) {
            RectangleProvider rectProvider = (AttachableOverlay)iRectProvider.next();
            if(!rectProvider.isEnabled()) {
                continue;
            }
            needsRedraw = true;
            // Both the old rectangle and the newly computed bounds are reported, so the area a
            // moved graphic left is repainted too; for example, old 0,0,10,10 and new 5,0,10,10
            // give two regions, while equal ones give one.
            Rectangle rectPrev = rectProvider.getRectangle(transform);
            if(rectPrev != null) {
                regions.add(rectPrev);
            }
            Rectangle rectCurr = rectProvider.computeBounds((Graphics2D)imageView.getGraphics(), transform);
            if(rectCurr != null && !rectCurr.equals(rectPrev)) {
                regions.add(rectCurr);
            }
        }

        return regions;
    }

    private ImageViewTransform getViewTransform() {
        return imageView.getRenderContext().createScreenTransform();
    }

    public void paint(Graphics2D graphics2D) {
        // The flag is cleared first, and every graphic is painted in the order added, whether or
        // not it is enabled.
        needsRedraw = false;
        ImageViewTransform transform = getViewTransform();
        AttachableOverlay graphic;
        for(Iterator iterator = graphics.iterator(); iterator.hasNext(); graphic.paintOverlay(graphics2D, transform)) {
            graphic = (AttachableOverlay)iterator.next();
        }

    }

    public List getMarkers() {
        List markers = new ArrayList();
        Iterator itrGraphics = graphics.iterator();
        for(; itrGraphics.hasNext();) {
            Object graphic = itrGraphics.next();
            if(graphic instanceof CursorInteraction) {
                markers.add(graphic);
            }
        }

        return markers;
    }

    public List getGraphicsOfType(Class klass) {
        List graphicsOfType = new ArrayList();
        Iterator itrGraphics = graphics.iterator();
        for(; itrGraphics.hasNext();) {
            Object graphic = itrGraphics.next();
            if(klass.isInstance(graphic)) {
                graphicsOfType.add(graphic);
            }
        }

        return graphicsOfType;
    }
}
