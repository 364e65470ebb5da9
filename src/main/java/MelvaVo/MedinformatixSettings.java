package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class MedinformatixSettings extends RisPreferences {
   public MedinformatixSettings(ProtocolRepository repository, PreferenceNodeInterface presentedSettings, String displayName, PairNameFormatter formatter, PairNameResolver resolver, String configMappingSuffix) {
      super(repository, presentedSettings, displayName, formatter, resolver, configMappingSuffix);
   }

   /**
    * Read from the 3rdParty section of the session's control file, not from this plugin's own
    * node.
    */
   public String getPostFixIdentifiers() {
      return this.getContext().getControlFile().GetStringValue("InteleViewer3rdParty", "Medinformatix-PostFixIdentifiers");
   }
}
