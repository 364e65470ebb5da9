package com.syrobex.lib.desktoputilities.util;

import java.util.Comparator;

/**
 * A coded worklist property (an order priority, a patient class): the code the server sends, the
 * text shown for it and its rank, 1 being the highest.
 */
public class WorklistPropertyKey implements Comparable {

    /**
     * The rank of codes the site does not configure: below every configured one.
     */
    private static final int UNKNOWN_ORDERING = Integer.MAX_VALUE;

    /**
     * A single shared key for no code at all. extractHighestWorklistProperty tells it apart by
     * identity.
     */
    public static final WorklistPropertyKey UNKNOWN_PROPERTY_KEY = buildUnknownWorklistPropertyKey("");

    /**
     * Orders keys highest rank first.
     */
    public static final Comparator SORT_HIGH_FIRST = new Comparator() {
        public int compare(Object first, Object second) {
            // Integer.compare stays correct next to UNKNOWN_ORDERING. A subtraction such as
            // Integer.MAX_VALUE - (-1) would wrap to a negative number.
            return Integer.compare(((WorklistPropertyKey) first).getOrdering(), ((WorklistPropertyKey) second).getOrdering());
        }
    };

    private final String mCode;
    private final String mHumanReadableCode;
    private final int mOrdering;

    public WorklistPropertyKey(String code, String humanReadableCode, Integer ordering) {
        mCode = code;
        mHumanReadableCode = humanReadableCode;
        // ordering must not be null; it is unboxed here.
        mOrdering = ordering.intValue();
    }

    /**
     * A key for a code the site does not configure, shown as the code itself and ranked lowest.
     */
    public static WorklistPropertyKey buildUnknownWorklistPropertyKey(String code) {
        return new WorklistPropertyKey(code, code, Integer.valueOf(UNKNOWN_ORDERING));
    }

    public String getCode() {
        return mCode;
    }

    public String getHumanReadableCode() {
        return mHumanReadableCode;
    }

    public int getOrdering() {
        return mOrdering;
    }

    public boolean equals(Object other) {
        if (!(other instanceof WorklistPropertyKey)) {
            return false;
        }
        WorklistPropertyKey key = (WorklistPropertyKey) other;
        // Equality needs both code and rank, so an unknown key for a code differs from the site's
        // configured key of that code.
        return mCode.equals(key.mCode) && mOrdering == key.mOrdering;
    }

    public int hashCode() {
        // Code only; this stays consistent with equals, since equal keys share the code.
        return mCode.hashCode();
    }

    public String toString() {
        return mHumanReadableCode;
    }

    /**
     * The natural order is the rank, highest first.
     */
    public int compareTo(Object other) {
        // other must be a WorklistPropertyKey. Keys of equal rank compare as 0 even when their
        // codes differ.
        return SORT_HIGH_FIRST.compare(this, other);
    }
}
