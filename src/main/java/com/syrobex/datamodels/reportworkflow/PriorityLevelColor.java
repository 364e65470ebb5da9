package com.syrobex.datamodels.reportworkflow;

/**
 * Represents colors used by priority levels.
 */
public enum PriorityLevelColor {

    /**
     * Red priority level color.
     */
    RED,

    /**
     * Orange priority level color.
     */
    ORANGE,

    /**
     * Yellow priority level color.
     */
    YELLOW,

    ;

    /**
     * Parses given string (case-insensitive) and returns domain color enumeration value.
     */
    public static PriorityLevelColor parseColor(final String colorString) {
        if (colorString == null) {
            throw new IllegalArgumentException("Priority level color string is null!");
        }
        // valueOf throws IllegalArgumentException for names outside the constants, e.g. "green".
        // toUpperCase uses the default locale.
        return valueOf(colorString.toUpperCase());
    }

}
