package com.syrobex.common.utilities.lib;

/**
 * Static helpers shared by the core libraries.
 */
public final class CommonStaticUtilities {

    private CommonStaticUtilities() {
    }

    /**
     * Loads the class of the name; a class that is not found is an IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> loadClass(final String className) {
        try {
            // The cast is unchecked. A class that is not a T loads fine and fails only where it is
            // used as one.
            return (Class<? extends T>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Unable to load class '" + className + "'", e);
        }
    }
}
