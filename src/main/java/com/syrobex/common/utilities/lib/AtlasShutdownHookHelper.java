package com.syrobex.common.utilities.lib;

import com.google.inject.Inject;

/**
 * Runs each registered hook in a thread of the hook's name when the JVM shuts down.
 */
public class AtlasShutdownHookHelper {

    @Inject
    public AtlasShutdownHookHelper() {
    }

    public void register(final AtlasShutdownHook hook) {
        // Hooks run concurrently in no set order. Registering once shutdown has begun throws
        // IllegalStateException.
        Runtime.getRuntime().addShutdownHook(new Thread(hook::execute, hook.getThreadName()));
    }
}
