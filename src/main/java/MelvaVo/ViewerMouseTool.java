/*
 * Base for mouse tools on an ImageView: subclasses must handle press and drag and supply a cursor
 * and an icon, while wheel and release do nothing by default.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public abstract class ViewerMouseTool {
    public abstract void onMousePress(ImageView view, Point2D point);

    public abstract void onMouseDrag(ImageView view, Point2D startPoint, Point2D endPoint);

    public void onMouseWheel(ImageView view, MouseWheelEvent event) {
    }

    public abstract Cursor getDefaultCursor();

    public abstract ImageIcon getIcon();

    public void onMouseRelease(ImageView view, Point2D point) {
    }

    public Cursor getCursorAt(ImageView view, Point2D point) {
        return getDefaultCursor();
    }

    /**
     * Inactive unless a subclass overrides this.
     */
    public boolean isActive() {
        return false;
    }
}
