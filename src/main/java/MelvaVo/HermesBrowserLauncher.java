/*
 * Supplies the launcher's preference node, kept under /Launch3rdParty/Hermes in the context's
 * preference manager, and a fixed default path for the client executable.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeManager;

/**
 *
 * Settings for launching Hermes Browser
 *
 */
public class HermesBrowserLauncher extends HermesBaseLauncher {

    public HermesBrowserLauncher(ProtocolRepository context, String currentAE) {
        super(context, currentAE);
    }

    @Override
    public PreferenceNodeManager getPreferenceManager() {
        return getContext().getPreferenceNodeManager("/Launch3rdParty/Hermes");
    }

    
    @Override
    public String getDefaultClientPath() {
        return "C:\\hermes\\gold3Browser.exe";
    }

}
