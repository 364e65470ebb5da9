/*
 * Maps report notification codes to enum constants and back, using a static map built once from
 * each constant's value.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

import java.util.HashMap;
import java.util.Map;

public enum ReportNotification {
    SAVE(1),
    CANCEL(2),
    BEFORE_DONE(3),
    AFTER_DONE(4),
    EDIT(5),
    CREATE(6),
    DELETE(8),
    TRANSCRIBED(9);

    private int mValue;

    ReportNotification(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Keyed by boxed int values, and it must be declared before the static block that fills it.
     */
    private static final Map stringToEnum = new HashMap<>();

    static { // Map each value to its enum constant
        for (ReportNotification code : values()) {
            stringToEnum.put(code.getValue(), code);
        }
    }

    /**
     * Returns null for 7, for any value outside 1 to 9, and for null.
     */
    public static ReportNotification fromSymbol(Integer val) {
        return (ReportNotification) stringToEnum.get(val);
    }
}
