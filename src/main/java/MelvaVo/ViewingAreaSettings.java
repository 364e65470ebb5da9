/*
 * Viewing-area settings: linked stacking between film boxes, synchronized tool extenders, and
 * window-level, pan and zoom cursors.
 */
package MelvaVo;

import java.awt.Cursor;
import java.util.List;

public interface ViewingAreaSettings {

   boolean overrideLinkedStackingModeButtons();

   List getSynchronizedToolExtenders();
 
   boolean isLinkedStackingView(FilmBox filmBox1, FilmBox filmBox2);
   
   Cursor getWindowLevelCursor();

   Cursor getPanCursor();

   Cursor getZoomCursor();
  
}
