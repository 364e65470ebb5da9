/*
 * Gives report states their numeric IDs. An ID is resolved back to its state through a static map
 * filled once at class load.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

import java.util.HashMap;
import java.util.Map;

public enum ReportStateType {
    STATE_IN_DICTATION(1),
    STATE_WAITING_RECOGNITION(2),
    STATE_IN_RECOGNITION(3),
    STATE_WAITING_CORRECTION(4),
    STATE_IN_CORRECTION(5),
    STATE_WAITING_REVIEW(6),
    STATE_WAITING_TRANSCRIPTION(7),
    STATE_IN_TRANSCRIPTION(8),
    STATE_IN_REVIEW(9),
    STATE_FOR_SIGNATURE(10),
    STATE_IN_SIGNATURE(11),
    STATE_WAITING_ADAPTATION(12),

    /**
     * This is the only negative ID; lookup still works because the keys are plain boxed ints.
     */
    STATE_BATCH_SIGNED(-12),

    STATE_READ_ONLY(50),
    STATE_SAVING_WAVEFILE(24),
    STATE_PURGED(25),
    STATE_DB_ERROR(26);

    private int mValue;

    ReportStateType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * IDs need not be contiguous or in order, but they must stay unique, or a later put replaces
     * an earlier entry.
     */
    private static final Map idToEnum = new HashMap<>();

    static { // Map each value to its enum constant
        for (ReportStateType type : values()) {
            idToEnum.put(type.getValue(), type);
        }
    }

    /**
     * The int argument is boxed for the lookup, so null cannot be passed. Any ID not listed above,
     * such as 0 or 13 to 23, returns null.
     */
    public static ReportStateType fromSymbol(int id) {
        return (ReportStateType) idToEnum.get(id);
    }
}
