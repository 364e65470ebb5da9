/*
 * Supplies the GE AW integration to the application frame. createCommand builds a ConfigSettings
 * with a new launcher, logs whether the user path and server settings are valid, and then either
 * logs in or warns. createDefaultFrameExtender wraps such a config in a PacsToolsExtension.
 * configure copies the two server URLs from a settings map into preferences.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugUtilities;

import java.util.List;
import java.util.Map;

/**
 * GE AW integration provider. The "GEAW" name passed to super also keys its preferences and launch
 * path.
 */
public class GeAwApplicationProvider extends ApplicationFrameExtender {
   public GeAwApplicationProvider() {
       super("GEAW");
   }

   @Override
   public HelpView createDefaultFrameExtender(VersionedConfiguration r, Viewer viewer) {
       // Throws ClassCastException unless r is a ConfigSettings, such as the object createCommand
       // returns.
       ConfigSettings geawConfig = (ConfigSettings) r;
       return new PacsToolsExtension("GEAW", viewer, geawConfig);
   }

   /**
    * Always returns the config. Login is attempted only when both the user path and the server
    * settings are valid. The application list arrives later through the callback and is added to
    * the config.
    */
   @Override
   public HelpController createCommand(ProtocolRepository repo) {

       final AwIntegrationLauncher launcher = new AwIntegrationLauncher();
       final ConfigSettings config = new ConfigSettings(getLaunchPath(), repo, launcher, getDisplayName());

       // Captures the final config, so items received after login land in the same object this
       // method returns.
       ApplicationListCallback callback = new ApplicationListCallback() {
           @Override
		public void onApplicationsReceived(List items) {
               DebugUtilities.printTrace("Obtained the list of applications from the GE AW Server.");
               config.addItems(items);
           }
       };

       String appPath = config.getApplicationPath();
       String pacsUrl = config.getPacsServerUrl();
       String geawUrl = config.getGeawServerUrl();

       Log.trace("==== Trying to determine if the GE AW integration feature is properly configured ===========");
       Log.trace("The user preferences GE AW integration application path is: " + appPath);
       Log.trace("The user preferences GE AW integration application path" + (config.isApplicationPathValid() ? " is " : " is not ") + "valid");
       Log.trace("The server GEAW configuration settings are: PACSServerUrl: " + pacsUrl+ ", GEAWSServerServiceUrl: " + geawUrl);
       Log.trace("The server GEAW configuration settings" + (config.isServerConfigured() ? " are " : " are not ") + "valid.");
       Log.trace("The GEAW integration" + (config.isConfigured() ? " is " : " is not ") + "properly configured.");
       Log.trace("----------------------------------------------------------------------------------------");

       if (config.isConfigured()) {
           GeAwIntegration.login(config.getApplicationPath(),
                                   config.getPacsWebServiceUrl(),
                                   config.getGeawServiceUrl(),
                                   repo, callback);
       } else {
           DebugUtilities.printWarning("The GE AW integration is not properly configured. The integration will be disabled.");
       }
       return config;
   }

   @Override
   public void configure(PreferencesNode node,  Map map) {
       // The superclass stores its own settings first; the two server URLs then go under the
       // launch-path child node.
       super.configure(node, map);

       PreferencesNode prefs = node.node(getLaunchPath());
       // The map key is the application name, a dash and the setting name, while the preference
       // key drops the prefix. For example, with application name "A", the value of
       // "A-PACSServerURL" is stored as "PACSServerURL".
       putIfPresent(prefs, "PACSServerURL",
                    map.get(getApplicationName() + "-" + "PACSServerURL"));

       putIfPresent(prefs, "GEAWServerURL",
                    map.get(getApplicationName() + "-" + "GEAWServerURL"));
   }
   
   @Override
   public String getDisplayName() {
       // Also passed to ConfigSettings in createCommand.
       return "GE AW";
   }

   /**
    * Always enabled; an incomplete configuration only skips the login in createHandler.
    */
   @Override
   public boolean isEnabled() {
       return true; 
   }
}
