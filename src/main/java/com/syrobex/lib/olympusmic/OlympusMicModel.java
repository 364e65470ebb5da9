/*
 * Lists the supported microphone models with their display names and function-button flags, and
 * resolves a model from its display name.
 */
package com.syrobex.lib.olympusmic;

/** 
 * The supported models of the olympus mic, it stores if the model has the function buttons or not.
 *
 */
public enum OlympusMicModel {
    
    NONE("None", false), DR1200("DR-1200", true), DR2000("DR-2000", false), DR2100("DR-2100", true),
    DR2300("DR-2300", true), UNKNOWN("Unknown", true);    
    
    private final String mName;
    private final boolean mHasFxButtons;
    
    OlympusMicModel(String Name, boolean hasFxButtons) {
        mName = Name;
        mHasFxButtons = hasFxButtons;
    }
    
    public boolean hasFxButtons() {
        return mHasFxButtons;
    }
    
    /**
     * Compares against each display name exactly and case-sensitively. Null or any other text,
     * such as "dr-1200", yields UNKNOWN, which reports function buttons as present.
     */
    public static OlympusMicModel get(String microphoneModel) {
        if(OlympusMicModel.NONE.mName.equals(microphoneModel)) {
            return OlympusMicModel.NONE;
        } else if (OlympusMicModel.DR1200.mName.equals(microphoneModel)) {
            return OlympusMicModel.DR1200;
        } else if (OlympusMicModel.DR2000.mName.equals(microphoneModel)) {
            return OlympusMicModel.DR2000;
        } else if (OlympusMicModel.DR2100.mName.equals(microphoneModel)) {
            return OlympusMicModel.DR2100;
        } else if (OlympusMicModel.DR2300.mName.equals(microphoneModel)) {
            return OlympusMicModel.DR2300;
        } else {
            return OlympusMicModel.UNKNOWN;
        }
    }
    
}
