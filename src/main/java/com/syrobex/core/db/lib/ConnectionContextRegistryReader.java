package com.syrobex.core.db.lib;

import java.lang.annotation.Annotation;

/**
 * Reads from a connection context registry.
 */
public interface ConnectionContextRegistryReader {
    /**
     * Gets the registered connection context factory for the provided connection context annotation.
     *
     * @param jobContextAnnotation The associated job context
     * @return A {@link ConnectionContextFactory} containing any information needed to create a context of
     *         the given annotation associated to the pool of connections
     */
    ConnectionContextFactory<?> getConnectionContextFactory(Class<? extends Annotation> jobContextAnnotation);
}
