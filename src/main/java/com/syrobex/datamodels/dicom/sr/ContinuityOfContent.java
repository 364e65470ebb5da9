/*
 * Enumerates the two continuity values and keeps a map from each value's string to its constant,
 * so lookup can parse a string back into the enum.
 */
package com.syrobex.datamodels.dicom.sr;

import java.util.HashMap;
import java.util.Map;

public enum ContinuityOfContent {
    SEPARATE("SEPARATE"), CONTINUOUS("CONTINUOUS");

    private final String mContinuity;
    /**
     * Must stay without an initializer: enum constants are built before the other static
     * initializers run, so an initializer here would replace the map after the constants
     * registered themselves.
     */
    private static Map mEnumsByContinuity;

    private ContinuityOfContent(final String continuity) {
        mContinuity = continuity;
        register(this);
    }

    public String getContinuity() {
        return mContinuity;
    }

    /**
     * Returns null for any string that is not exactly "SEPARATE" or "CONTINUOUS".
     */
    public static ContinuityOfContent lookup(final String continuity) {
        return (ContinuityOfContent) mEnumsByContinuity.get(continuity);
    }

    private static void register(final ContinuityOfContent continuityOfContent) {
        if (mEnumsByContinuity == null) {
            mEnumsByContinuity = new HashMap<String, ContinuityOfContent>();
        }
        mEnumsByContinuity.put(continuityOfContent.getContinuity(), continuityOfContent);
    }
}
