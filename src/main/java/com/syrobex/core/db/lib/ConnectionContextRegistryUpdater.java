package com.syrobex.core.db.lib;

import com.google.inject.Provider;

import java.lang.annotation.Annotation;

/**
 * Updates a connection context registry
 */
public interface ConnectionContextRegistryUpdater {
    /**
     * Adds a {@link ConnectionContextFactory} provider to the registry.
     *
     * @param jobContextAnnotation The job context annotation to associate to the provided {@link ConnectionContextFactory}
     * @param connectionContextFactoryProvider The {@link ConnectionContextFactory} to invoke for that context
     */
    void addConnectionContextFactory(Class<? extends Annotation> jobContextAnnotation,
            Provider<? extends ConnectionContextFactory<?>> connectionContextFactoryProvider);

    /**
     * Removes every registration, after which any lookup fails until factories are added again.
     */
    void clear();
}
