package com.syrobex.viewer.layout.protocol.datasettype;

import DataStructures.LabeledEnum;

/**
 * Constants are persisted by name, so renaming one makes stored references to it unrecognisable.
 */
public enum UltraSoundType implements LabeledEnum {
    SCALAR("Scalar"),
    CINE("Cine");

    private final String uiLabel;

    private UltraSoundType(String uiLabel) {
        this.uiLabel = uiLabel;
    }

    @Override
    public String getUiLabel() {
        return uiLabel;
    }

    @Override
    public String getShortLabel() {
        return getUiLabel();
    }

    /**
     * Given a string, if this helper could recognize the string as an ultrasound type, this would return the value
     * object that corresponds to the string; otherwise, this returns null.
     * 
     * @param str The enumeration name of the ultrasound type.
     * @return The ultrasound type value object that the string represents, or null for any string that is not
     *         recognized.
     */
    public static UltraSoundType lookup(String str) {
        // Null input makes valueOf throw NullPointerException, and this catch does not handle it.
        try {
            return valueOf(str);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
