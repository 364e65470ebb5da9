/*
 * Registers a viewer menu extension whose menu and toolbar handler is a Voxar3DLaunchAction built
 * from the path configuration and viewer pane.
 */
package MelvaVo;

public class Voxar3DPlugin extends ViewerMenuApplicationExtender {

   public Voxar3DPlugin() {
      super("Voxar3D");
   }

   @Override
   public MenuToolbarHandler createRenderer(ApplicationPathConfiguration viewer_, Viewer  viewerPane_) {
      return new Voxar3DLaunchAction(viewer_, viewerPane_);
   }

   @Override
   public String getDisplayName() {
      return "Voxar3D";
   }
}
