/*
 * Mouse tool whose press and drag handlers do nothing; it only supplies a cursor from UiResources
 * and a toolbar icon.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public class DragAndSwapTool extends ViewerMouseTool {
    @Override
    public void onMousePress(ImageView view, Point2D pressLocation) {}

    @Override
    public void onMouseDrag(ImageView view, Point2D eventLocation, Point2D eventStartLocation) {}

    @Override
    public Cursor getDefaultCursor() {
        return UiResources.DRAG_AND_SWAP_CURSOR;
    }

    @Override
    public ImageIcon getIcon() {
        // The icon is scaled to 18 by 18 pixels.
        return IconLoader.getScaledIcon("drag-and-swap.png", 18, 18);
    }
}
