/*
 * Builds one ImagePanel per view slot, giving every panel the same ScaleFactor that was supplied
 * at construction.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

public class ScaledViewerFactory implements StepPanelFactory {
   private final ScaleFactor scaleFactor;
   
   public ScaledViewerFactory(ScaleFactor scaleFactor) {
      this.scaleFactor = scaleFactor;
   }
   
   @Override
   public ActionComponent create(ViewStateHolder slot) {
      // The cast throws ClassCastException unless the slot is also a ModelHolder.
      return new ImagePanel((ModelHolder)slot, scaleFactor);
   }
   
}
