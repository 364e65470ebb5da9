package com.syrobex.common.utilities.lib;

import com.google.inject.Key;

import java.lang.annotation.Annotation;

/**
 * Work done when the application stops, in a thread of its own.
 */
public interface AtlasShutdownHook {

    void execute();

    /**
     * This is the name of the thread AtlasShutdownHookHelper runs execute in.
     */
    String getThreadName();

    /**
     * The key of a hook bound under the given binding annotation.
     */
    static Key<AtlasShutdownHook> key(final Class<? extends Annotation> annotation) {
        return Key.get(AtlasShutdownHook.class, annotation);
    }
}
