/*
 * Keeps a server base URL in the preference node that the repository returns for contextName. Both
 * getServerBaseUrl and hasValidUrl reload from preferences first, so they reflect the stored value
 * rather than the last set field, and setServerBaseUrl writes through at once. A null URL is not
 * written, so setting null leaves the stored value in place.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.preferences.PreferenceNodeManager;

public abstract class ServerUrlPreference extends VersionedConfiguration {
   public static final String SERVER_BASE_URL_KEY = "ServerBaseURL";
   private final String contextName;
   private String serverBaseUrl;
   
   public ServerUrlPreference(ProtocolRepository root, String contextName, String moduleName) {
      super(root, moduleName);
      this.contextName = contextName;
   }
   
   public PreferenceNodeManager getPreferenceNode() {
      return getContext().getPreferenceNodeManager(contextName);
   }
   
   public void saveSettings() {
      PreferenceNodeManager pNode = getPreferenceNode();
      putIfPresent(pNode, SERVER_BASE_URL_KEY, serverBaseUrl);
   }
   
   public void putIfPresent(PreferenceNodeManager pNode, String key, String value) {
      if(value != null) {
         // The value already stored under the key, or null, is passed as the third argument along
         // with the new value.
         pNode.put(key, value, pNode.get(key, null));
      }
   }
   
   @Override
   public void loadVersion(PreferenceNodeManager pNode) {
      super.loadVersion(pNode);
      serverBaseUrl = pNode.get(SERVER_BASE_URL_KEY, null);
   }

   public void refreshFromPreferences() {
      loadVersion(getPreferenceNode());
   }
   
   public boolean hasValidUrl() {
      refreshFromPreferences();
      // A URL that is null, empty or only whitespace counts as invalid.
      return ServerUrlPreference.areAllNonBlank(new String[] {serverBaseUrl});
   }
   
   public String getServerBaseUrl() {
      refreshFromPreferences();
      return serverBaseUrl;
   }
   public void setServerBaseUrl(String serverBaseUrl) {
      this.serverBaseUrl = serverBaseUrl;
      saveSettings();
   }
   
   /**
    * Throws for a null or empty array. Otherwise it returns false at the first null or blank
    * entry; for example, {"x", " "} gives false, because the trimmed second entry is blank.
    */
   public static boolean areAllNonBlank(String... list) {
      if(list == null || list.length == 0) {
         throw new IllegalArgumentException("Attempting to verify an empty list of preferences");
      }
      for(String string : list) {
         if(string == null || StringCheck.isStringBlank(string.trim())) {
            return false;
         }
      }
      return true;
   }
}
