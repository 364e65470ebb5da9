/*
 * Numbers the kinds of report text, with NONE as -1. A number is resolved back to its kind through
 * a static map built once at class load.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

import java.util.HashMap;
import java.util.Map;

public enum ReportTextType {
    NONE(-1),
    RECOGNIZED(1),
    CORRECTED(2),
    REVIEWED(3),
    SIGNED(4);

    private int mValue;

    ReportTextType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    private static final Map stringToEnum = new HashMap<>();

    static { // Map each value to its enum constant
        for (ReportTextType code : values()) {
            stringToEnum.put(code.getValue(), code);
        }
    }

    /**
     * Returns null for 0, for any number outside -1 to 4, and for null.
     */
    public static ReportTextType fromSymbol(Integer val) {
        return (ReportTextType) stringToEnum.get(val);
    }
}
