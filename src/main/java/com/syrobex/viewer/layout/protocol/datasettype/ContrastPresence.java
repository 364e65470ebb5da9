package com.syrobex.viewer.layout.protocol.datasettype;

import DataStructures.LabeledEnum;

/**
 * Values are persisted by name through lookup, so renaming a constant breaks reading stored data
 * that uses the old name.
 */
public enum ContrastPresence implements LabeledEnum {
    WITH_CONTRAST,
    WITHOUT_CONTRAST;

    /**
     * A user interface label that describes this enumeration value with the whole words such as "With Contrast."
     * 
     * @return A user interface label that describes this enumeration value with the whole words such as
     *         "With Contrast."
     */
    @Override
    public String getUiLabel() {
        return this == WITH_CONTRAST ? "With Contrast" : "Without Contrast";
    }

    /**
     * A user interface label that describes this enumeration value in the short form like "+C."
     * 
     * @return A user interface label that describes this enumeration value in the short form like "+C."
     */
    @Override
    public String getShortLabel() {
        return this == WITH_CONTRAST ? "+C" : "-C";
    }

    /**
     * Given a string, if this helper could recognize the string as a contrast presence value, this would return the
     * value object that corresponds to the string; otherwise, this returns null.
     * 
     * @param str The enumeration name of the contrast presence
     * @return The contrast presence value object that the string represents, or null for any string that is not a
     *         recognized contrast presence
     */
    public static ContrastPresence lookup(String str) {
        // Matching is exact and case-sensitive on the constant name, not on either label; null
        // input falls through to the null return.
        if (WITH_CONTRAST.name().equals(str)) {
            return WITH_CONTRAST;
        } else if (WITHOUT_CONTRAST.name().equals(str)) {
            return WITHOUT_CONTRAST;
        } else {
            return null;
        }
    }
}
