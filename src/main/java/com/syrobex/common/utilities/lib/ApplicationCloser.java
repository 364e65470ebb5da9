package com.syrobex.common.utilities.lib;

import com.google.inject.Inject;

/**
 * Ends the application; its shutdown hooks run.
 */
public class ApplicationCloser {

    @Inject
    public ApplicationCloser() {
    }

    public void exit(final int status) {
        // System.exit never returns normally. Registered shutdown hooks run before the JVM ends.
        System.exit(status);
    }
}
