package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * Exposes a ViewerTool's cursor, icon and name as a mouse tool. Mouse presses and drags are
 * ignored.
 */
public class ToolCursorAdapter extends ViewerMouseTool {

    private ViewerTool toolInfo;

    public ToolCursorAdapter(ViewerTool tool) {
        toolInfo = tool;
    }

    @Override
	public void onMousePress(ImageView view, Point2D location) {
        /* this method is not used in this class
         * it is defined here to match the ViewerMouseTool interface      */
    }

    @Override
	public void onMouseDrag(ImageView view, Point2D dragStart, Point2D dragEnd) {
        /* this method is not used in this class
         * it is defined here to match the ViewerMouseTool interface      */
    }

    @Override
    public Cursor getDefaultCursor() {
        return toolInfo.getCursor();
    }

    @Override
    public ImageIcon getIcon() {
        return toolInfo.getIcon();
    }

    public String getToolName() {

        return toolInfo.getName();
    }

}
