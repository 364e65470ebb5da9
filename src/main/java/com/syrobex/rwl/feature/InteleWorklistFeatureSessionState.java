package com.syrobex.rwl.feature;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Per-session state for a feature; both methods have no-op defaults so subclasses override only
 * what they need.
 */
public abstract class InteleWorklistFeatureSessionState {

    /**
     * Implementations must override this method if a resource needs to be released.
     */
    public void close() { }

    /**
     * Implementations must override this method if there are specific checks to be done prior to session close.
     */
    public List confirmSessionClosing() {
        // A fresh empty list means nothing blocks closing the session.
        return Lists.newArrayList();
    }

    /**
     * Shared do-nothing instance to use instead of null.
     */
    public static final InteleWorklistFeatureSessionState NULL_INSTANCE = new InteleWorklistFeatureSessionState() { };
}
