/*
 * Contract for finding edit items near a 4D point, moving a position, and choosing the cursor to
 * show.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.awt.Cursor;

public interface CursorInteraction
{
   EditModeItem locatePoint(Coordinate4D point, double tolerance);

   void setPosition(Coordinate4D point);

   Cursor cursorFor(EditModeItem mode, Coordinate4D point, ImageViewTransform transform);
}
