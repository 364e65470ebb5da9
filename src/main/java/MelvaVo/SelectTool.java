package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * This tool implements select tool mode with no special functionality.
 */
public class SelectTool extends ViewerMouseTool {
   /**
    * @param view
    * @see ViewerMouseTool#onMousePress(ImageView, Point2D)
    */
   @Override
   public void onMousePress(ImageView view, Point2D point) {
   }

   /**
    * @param view
    * @see ViewerMouseTool#onMouseDrag(ImageView, Point2D, Point2D)
    */
   @Override
   public void onMouseDrag(ImageView view, Point2D start, Point2D end) {
   }

   /**
    * @return
    * @see ViewerMouseTool#getDefaultCursor()
    */
   @Override
   public Cursor getDefaultCursor() {
      // A new default cursor is created on each call.
      return new Cursor(Cursor.DEFAULT_CURSOR);
   }

   /**
    * @return
    * @see ViewerMouseTool#getIcon()
    */
   @Override
   public ImageIcon getIcon() {
      // The icon is scaled to 18 by 18 pixels.
      return IconLoader.getScaledIcon("select.png", 18, 18);
   }
}
