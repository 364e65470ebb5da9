/*
 * Plugs an advanced visualization tool into the viewer: it builds a VolumeReformatController as
 * the view for Viewer owners and an AdvancedSession as the command object. Static helpers look up
 * the viewer's VolumeReformatController component and act on it, and each returns quietly, or
 * returns null or false, when there is no component or no session.
 */
package MelvaVo;

public class AdvancedVisualizationPlugin extends ToolPlugin {

   @Override
   public HelpView createView(HelpSource owner) {
      // Only a Viewer owner gets a view; any other HelpSource gets null.
      if (owner instanceof Viewer)
         return new VolumeReformatController((Viewer) owner);
      return null;
   }

   @Override
   public String getDisplayName() {
      return "Advanced Visualization";
   }

   @Override
   public HelpController createCommand(ProtocolRepository bus_) {
      return new AdvancedSession(bus_);
   }
   
   @Override
   public boolean isEnabled() {
      // Reports false whatever the state; isAdvancedEnabled asks the session on the bus instead.
      return false;
   }

   public static void updateVisualization(Viewer viewer) {
      VolumeReformatController controller = getAdvancedModel(viewer);
      if (controller == null)
         return;

      controller.clearCache();
   }

   public static ImageViewController getController(Viewer viewer) {
      VolumeReformatController controller = getAdvancedModel(viewer);
      if (controller == null)
         return null;

      return controller.createReformatter();
   }

   private static VolumeReformatController getAdvancedModel(Viewer viewer) {
      // Looks the controller up among the viewer's components by class; every caller treats a null
      // result as no controller.
      return (VolumeReformatController) viewer.findComponentOfType(VolumeReformatController.class);
   }

   public static boolean isAdvancedEnabled(ProtocolRepository bus) {
      if (bus == null)
         return false;

      AdvancedSession session = bus.getService(AdvancedSession.class);
      // A missing bus or session counts as disabled.
      return session != null
         ? session.isEnabled()
         : false;
   }

   public static void attachToView(Viewer viewer) {
      ImageViewController controller = getController(viewer);
      if (controller != null)
         controller.deleteAnnotation(viewer);
   }

}
