/*
 * Pairs each notification code from 1 to 10 with a lower-case label. A code is resolved back to
 * its constant through a static map built once at class load.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

import java.util.HashMap;
import java.util.Map;

public enum ReportNotification2 {
    SAVED(1, "saved"),
    CLOSED(2, "closed"),
    APPROVED(3, "approved"),
    SIGNED(4, "signed"),
    OPENED(5, "opened"),
    CREATED(6, "created"),
    READ_ONLY(7, "read-only"),
    DELETED(8, "deleted"),
    TRANSCRIBED(9, "tranmscribed"),
    SENT_TO_EDITOR(10, "sent to editor");

    private final int mValue;
    private final String mName;

    ReportNotification2(int value, String name) {
        mValue = value;
        mName = name;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Returns the label given to the constructor, which differs from the constant's name(); for
     * example, SENT_TO_EDITOR gives "sent to editor".
     */
    public String getName() {
        return mName;
    }

    /**
     * Values must stay unique, since a repeated value would replace the earlier entry when the map
     * is filled.
     */
    private static final Map stringToEnum = new HashMap<>();

    static { // Map each value to its enum constant
        for (ReportNotification2 type : values()) {
            stringToEnum.put(type.getValue(), type);
        }
    }

    /**
     * Returns null for null and for any code outside 1 to 10.
     */
    public static ReportNotification2 fromSymbol(Integer val) {
        return (ReportNotification2) stringToEnum.get(val);
    }
}
