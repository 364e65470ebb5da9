/*
 * Adapts the MedInformatix host settings to the generic host-and-port editor interface in the same
 * way as the IDS adapter. getHostName and getHostPort read the stored values, and saveHostName and
 * saveHostPort persist new ones. setHostname and setHostPort copy a value into a parameters object
 * supplied by the caller.
 */
package com.syrobex.rwl.preferences.gui;

import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;

public class MedInformatixEditorPreferences implements SimpleTcpPreferenceEditorEditorPreferencesImplementation {
    private final DictationSystemPreferences mDictationPreferences;

    /**
     * Every method delegates to this object, so the adapter keeps no values of its own.
     */
    public MedInformatixEditorPreferences(DictationSystemPreferences dictationSystemPreferences) {
        mDictationPreferences = dictationSystemPreferences;
    }

    @Override
    public String getHostName() {
        return mDictationPreferences.getMedInformatixHostname();
    }

    @Override
    public int getHostPort() {
        return mDictationPreferences.getMedInformatixHostPort();
    }

    @Override
    public void saveHostName(String medInformatixHostName) {
        mDictationPreferences.saveMedInformatixHostName(medInformatixHostName);
    }

    @Override
    public void saveHostPort(int medInformatixHostPort) {
        mDictationPreferences.saveMedInformatixHostPort(medInformatixHostPort);
    }

    /** {@inheritDoc} */
    @Override
    public void setHostname(DictationSystemPreferenceParameters dictationParameters, String medInformatixHostName) {
        // Writes only into the parameters object. Nothing is persisted until saveHostName is
        // called.
        dictationParameters.setMedInformatixHostname(medInformatixHostName);
    }

    /** {@inheritDoc} */
    @Override
    public void setHostPort(DictationSystemPreferenceParameters dictationParameters, int medInformatixPort) {
        // Changes only the parameters object. The stored port changes only through saveHostPort.
        dictationParameters.setMedInformatixHostPort(medInformatixPort);
    }
}
