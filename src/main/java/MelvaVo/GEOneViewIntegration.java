/*
 * Frame extender registered under the name passed to its superclass. It builds a viewer
 * preferences module as its command and attaches a toolbar context to viewer frames. configure
 * copies two prefixed launch parameters into this extender's preferences node.
 */
package MelvaVo;

import java.util.Map;

public class GEOneViewIntegration extends ApplicationFrameExtender {

   public GEOneViewIntegration() {
      super("GEOneView");
   }

   @Override
   public HelpController createCommand(ProtocolRepository configNode) {
      return new ViewerPreferencesModule(configNode, this);
   }

   @Override
   public HelpView createDefaultFrameExtender(VersionedConfiguration prefNode, Viewer viewer) {
      if (viewer.getFrameType() != FrameType.VIEWER) {
         // only admit viewers
         return null;
      }
      // The cast throws ClassCastException unless prefNode is a ViewerPreferencesModule, the type
      // createCommand returns.
      return new ToolbarContext(viewer, (ViewerPreferencesModule)prefNode);
   }

   @Override
   public String getDisplayName() {
      return "GE OneView Integration";
   }

   @Override
   public void configure(PreferencesNode configNode, Map params) {
      PreferencesNode n = configNode.node(getLaunchPath());
      // Parameter keys are the application name, a hyphen and the setting name, e.g.
      // "GEOneView-BaseURL" when getApplicationName returns "GEOneView".
      putIfPresent(n, "BaseURL", params.get(getApplicationName() + "-" + "BaseURL"));
      putIfPresent(n, "DSN", params.get(getApplicationName() + "-" + "DSN"));
   }
}
