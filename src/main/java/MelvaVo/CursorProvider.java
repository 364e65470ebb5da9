/*
 * Lists the kinds of pointer motion, each with a display label that toString also returns, and
 * picks the cursor to show for an edit item's mode.
 */
package MelvaVo;

import java.awt.Cursor;

public enum CursorProvider {
   NO_CHANGE("no change"),
   TRANSLATE("translate"),
   RESHAPE("reshape"),
   ROTATE("rotate"),
   EDIT("edit");

   private final String label;

   CursorProvider(String label) {
      this.label = label;
   }

   public String getMotionTypeName() {
      return label;
   }

   @Override
   public String toString() {
      return getMotionTypeName();
   }

   /**
    * Rotate and reshape use the custom cursors from UiResources, translate uses the platform move
    * cursor, and any other mode gets the default cursor.
    */
   public static Cursor getCursor(EditModeItem editModeItem) {
      CursorProvider type = editModeItem.getMode();
      if (type == EditModeItem.ROTATE) {
         return UiResources.ROTATE_CURSOR;
      } else if (type == EditModeItem.RESHAPE) {
         return UiResources.RESHAPE_CURSOR;
      } else if (type == EditModeItem.TRANSLATE) {
         return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
      } else {
         return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
      }
   }
}
