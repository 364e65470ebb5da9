/*
 * Extends RisPreferences with one boolean flag read from the inherited preferences node. Every
 * constructor argument is passed unchanged to the superclass.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class ErrorDialogPreference extends RisPreferences {
    public ErrorDialogPreference(ProtocolRepository protocolRepository, PreferenceNodeInterface preferenceNode, String notSet, PairNameFormatter listener2, PairNameResolver connectionStateListener, String computerName ) {
        super(protocolRepository, preferenceNode, notSet, listener2, connectionStateListener, computerName);

    }

    public boolean isShowDialogOnError() {
        // The flag is true when the key has never been stored.
        return preferences.getBoolean("ShowDialogOnError", true);
    }
}
