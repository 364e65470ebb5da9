package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeManager;

/**
 *
 * Settings for launching Hermes Browser
 *
 */
public class HermesBrowserLauncher extends ConnectionSettings {

    public HermesBrowserLauncher(ProtocolRepository context, String currentAE) {
        super(context, currentAE);
    }

    @Override
    public PreferenceNodeManager getPreferenceManager() {
        return getEventBus().getWindowManager().getPreferenceNode("/Launch3rdParty/Hermes");
    }

    
    @Override
    public String getDefaultClientPath() {
        // Fixed Windows location returned as the default client path; backslashes are escaped in
        // the literal.
        return "C:\\hermes\\gold3Browser.exe";
    }

}
