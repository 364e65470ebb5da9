/*
 * Numbers UI components from 0 to 28 with no gaps. A number is resolved back to its component
 * through a static map built once at class load.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

import java.util.HashMap;
import java.util.Map;

public enum UIComponentType {
    SAVE(0),
    DONE(1),
    CANCEL(2),
    LOAD_AUDIO(3),
    ADDITIONAL_AUTHORS(4),
    SIGN_BATCH(5),
    EMAIL_REPORT(6),
    VIEW_ICD_CODE(7),
    ENROLL(8),
    LOG_OFF(9),
    EXPAND_NORMALS(10),
    SPELL_CHECK(11),
    NEW_REPORT(12),
    REPORT_PRINT(13),
    REPORT_PRINT_PREVIEW(14),
    CUR_TIME(15),
    MAX_TIME(16),
    MODEL_INDICATOR(17),
    DELETE_REPORT(18),
    UNAPPROVE_REPORT(19),
    EDIT_POWER_NORMALS(20),
    LOGIN(21),
    SELECT_POWER_NORMALS(22),
    EDIT_GLOSSARY(23),
    REMOVE_CONCORDANCE(24),
    FAX_REPORT(25),
    UNSIGN_REPORTS(26),
    SHOW_NOTE(27),
    VOCADA(28);

    private int mValue;

    UIComponentType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Keyed by boxed int values. It must be declared before the static block that fills it,
     * because an enum constructor cannot reach static fields.
     */
    private static final Map stringToEnum = new HashMap<>();

    static { // Map each value to its enum constant
        for (UIComponentType type : values()) {
            stringToEnum.put(type.getValue(), type);
        }
    }

    /**
     * Returns null for null or for any number outside 0 to 28. A new constant needs a value not
     * yet used, or its put replaces the existing entry.
     */
    public static UIComponentType fromSymbol(Integer val) {
        return (UIComponentType) stringToEnum.get(val);
    }
};
