/*
 * Keeps a runtime state factory built from the latest injector, and get asks that factory for a
 * fresh state. replaceInjector rebuilds the factory in a child injector, then records the
 * injector. The constructor requires that first replacement to succeed.
 */
package com.syrobex.core.directory.lib;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.protobuf.Message;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * A provider implementation for {@link RuntimeStateProvider}.
 *
 */
class RuntimeStateProviderImpl implements RuntimeStateProvider {

    private final Class<? extends RuntimeStateFactory<?>> mFactoryType;

    /**
     * Volatile so get and later equality checks see the latest values without taking the lock.
     */
    private volatile Injector mCurrentInjector;

    private volatile RuntimeStateFactory<?> mCurrentFactory;

    @Inject
    RuntimeStateProviderImpl(Class<? extends RuntimeStateFactory<?>> type, Injector current) {
        mFactoryType = checkNotNull(type);
        mCurrentInjector = null;
        mCurrentFactory = null;
        checkState(replaceInjector(current), "Initial injector replacement must work");
    }


    @Override
    public synchronized boolean replaceInjector(Injector current) {
        // The same injector returns false and reuses the existing factory.
        if (current.equals(mCurrentInjector)) {
            return false;
        }
        // Factory is built before either field changes, so a failing build leaves the previous
        // pair intact.
        mCurrentFactory = newFactory(current);
        mCurrentInjector = current;
        return true;
    }

    private RuntimeStateFactory<?> newFactory(Injector injector) {
        Module factoryModule = newFactoryModule();
        // A child injector holds the factory binding, leaving the supplied injector unchanged.
        Injector factoryInjector = injector.createChildInjector(factoryModule);
        return factoryInjector.getInstance(mFactoryType);
    }

    private Module newFactoryModule() {
        return new AbstractModule() {
            @Override
            protected void configure() {
                bind(mFactoryType);
            }
        };
    }

    @Override
    public Message get() {
        return mCurrentFactory.newRuntimeState();
    }
}
