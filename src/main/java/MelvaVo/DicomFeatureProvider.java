/*
 * Tool plugin that reports itself as disabled and builds an import menu contributor, but only for
 * search frames and viewers.
 */
package MelvaVo;

public class DicomFeatureProvider extends ToolPlugin {

   @Override
   public String getDisplayName() {
      return "DicomFeature";
   }

   @Override
   public boolean isEnabled() {
      return false;
   }

   @Override
   public HelpView createView(HelpSource frame) {
      // Any other kind of frame gets null, so no view is made for it.
      if (!(frame instanceof SearchFrame || frame instanceof Viewer)) {
         return null;
      }
      return new ImportMenuContributor(frame);
   }
}
