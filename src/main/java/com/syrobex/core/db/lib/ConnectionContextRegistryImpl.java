/*
 * Concurrent registry that maps job-context annotation classes to providers of
 * ConnectionContextFactory. One map backs both the reader and the updater interfaces. Each
 * annotation can be registered only once, and a lookup of an unregistered annotation fails. clear
 * empties the map so that registration can start over.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.MapMaker;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.lang.annotation.Annotation;
import java.util.concurrent.ConcurrentMap;

class ConnectionContextRegistryImpl
        implements ConnectionContextRegistryReader, ConnectionContextRegistryUpdater {
    /**
     * MapMaker builds a ConcurrentMap. The concurrencyLevel of 4 is only a hint for concurrent
     * updates and does not limit the number of entries.
     */
    private final ConcurrentMap<Class<? extends Annotation>, Provider<? extends ConnectionContextFactory<?>>>
            mConnectionContextFactoryMap =
                new MapMaker().concurrencyLevel(4).makeMap();

    @Inject
    ConnectionContextRegistryImpl() {
        // do nothing
    }

    @Override
    public void addConnectionContextFactory(
            final Class<? extends Annotation> jobContextAnnotation,
            final Provider<? extends ConnectionContextFactory<?>> connectionContextFactoryProvider) {

        // putIfAbsent checks and inserts in one atomic step. When two registrations race, only one
        // wins, the other gets IllegalStateException, and the existing entry is kept.
        final Provider<? extends ConnectionContextFactory<?>> previousValue =
                mConnectionContextFactoryMap.putIfAbsent(jobContextAnnotation, connectionContextFactoryProvider);
        checkState(
                previousValue == null,
                "Connection registration already exists for context annotation '%s'."
                        + " Existing value '%s' was going to be replaced with new value '%s'",
                jobContextAnnotation.getName(),
                previousValue,
                connectionContextFactoryProvider);
    }

    @Override
    public ConnectionContextFactory<?> getConnectionContextFactory(
            final Class<? extends Annotation> jobContextAnnotation) {
        final Provider<? extends ConnectionContextFactory<?>> provider =
                mConnectionContextFactoryMap.get(jobContextAnnotation);
        checkNotNull(provider, "No connection context factory provider for %s", jobContextAnnotation);
        // Depending on the provider's scope, each call may return a new factory.
        return provider.get();
    }

    @Override
    public void clear() {
        mConnectionContextFactoryMap.clear();
    }
}
