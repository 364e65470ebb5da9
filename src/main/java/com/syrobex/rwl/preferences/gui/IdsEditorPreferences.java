/*
 * Adapts the IDS host settings to the generic host-and-port editor interface. The get methods read
 * the stored IDS hostname and port, and the save methods persist new values. The set methods copy
 * a value into a parameters object without touching the stored preferences.
 */
package com.syrobex.rwl.preferences.gui;

import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;

public class IdsEditorPreferences implements SimpleTcpPreferenceEditorEditorPreferencesImplementation {
    private final DictationSystemPreferences mDictationPreferences;

    /**
     * Every read and write goes through this preferences object. The adapter keeps no values of
     * its own.
     */
    public IdsEditorPreferences(DictationSystemPreferences dictationSystemPreferences) {
        mDictationPreferences = dictationSystemPreferences;
    }

    @Override
    public String getHostName() {
        return mDictationPreferences.getIdsHostname();
    }

    @Override
    public int getHostPort() {
        return mDictationPreferences.getIdsHostPort();
    }

    @Override
    public void saveHostName(String idsHostname) {
        mDictationPreferences.saveIdsHostName(idsHostname);
    }

    @Override
    public void saveHostPort(int idsPort) {
        mDictationPreferences.saveIdsHostPort(idsPort);
    }

    /** {@inheritDoc} */
    @Override
    public void setHostname(DictationSystemPreferenceParameters dictationParameters, String idsHostname) {
        // Only the parameters object changes here. Stored preferences change only through
        // saveHostName.
        dictationParameters.setIdsHostname(idsHostname);
    }

    /** {@inheritDoc} */
    @Override
    public void setHostPort(DictationSystemPreferenceParameters dictationParameters, int idsPort) {
        dictationParameters.setIdsHostPort(idsPort);
    }
}
