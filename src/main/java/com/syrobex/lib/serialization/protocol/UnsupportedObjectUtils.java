package com.syrobex.lib.serialization.protocol;

public class UnsupportedObjectUtils {

    /**
     * True only when something was given but its converted form is null.
     */
    public static boolean isSpecifiedButMissing(Object specified, Object dto) {
        if (specified == null) {
            return false; // not specified at all, therefore there is no case of it being specified
                          // but missing
        }
        return (dto == null);
    }

    /**
     * True if any argument is null; false for no arguments.
     */
    public static boolean isMissing(Object... objects) {
        for (Object object : objects) {
            if (object == null)
                return true;
        }
        return false;
    }

}
