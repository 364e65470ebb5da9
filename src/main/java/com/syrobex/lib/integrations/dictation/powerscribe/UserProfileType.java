/*
 * Numbers user profile options from 1 to 12. A number is resolved back to its option through a
 * static map filled once at class load.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

import java.util.HashMap;
import java.util.Map;

public enum UserProfileType {
    AUTO_NEXT(1),
    AUTO_SPELLING(2),
    BATCH_READ(3),
    USE_REAL_TIME(4),
    LOAD_AUDIO_OPTIONS(5),
    ALERT_INCOMPLETE_ORDER(6),
    REVIEW_PRELIMINARY_REPORT(7),
    BATCH_SIGN(8),
    RIGHT_HAND(9),
    TRANSCRIPTION_ONLY(10),
    ALERT_FOR_INCOMPLETE_TEMPLATE(11),
    USE_VOICE_COMMAND(12);

    private int mValue;

    UserProfileType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    private static final Map stringToEnum = new HashMap<>();

    static { // Map each value to its enum constant
        for (UserProfileType type : values()) {
            stringToEnum.put(type.getValue(), type);
        }
    }

    /**
     * Returns null for null, for 0, and for any number above 12.
     */
    public static UserProfileType fromSymbol(Integer val) {
        return (UserProfileType) stringToEnum.get(val);
    }
}
