/*
 * Registers a bitmap overlay tool whose view is an ImageOverlayMenuItem for ToolContext owners;
 * other owners get no view, and isEnabled reports false.
 */
package MelvaVo;

public class BitmapOverlayPlugin extends ToolPlugin {

   private static final String NAME = "Bitmap Overlay";

   @Override
   public String getDisplayName() {
      return NAME;
   }

   @Override
   public HelpView createView(HelpSource owner) {
      if (owner instanceof ToolContext) {
         return new ImageOverlayMenuItem((ToolContext)owner);
      } else {
         return null;
      }
   }

   @Override
   public boolean isEnabled() {
      return false;
   }
}
