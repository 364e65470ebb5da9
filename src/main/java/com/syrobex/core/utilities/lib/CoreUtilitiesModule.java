/*
 * Guice module wiring the closers and plugin support of this package. It installs assisted-inject
 * factories for executor, event-executor-group and channel-group closers. It binds the default
 * uncaught exception handler under its annotation, and binds the plugin helper and a singleton
 * plugin registry. It also registers a type listener that feeds PluginRegistryAccessor instances
 * into that registry. The provider methods supply the ten-second timeouts the closers inject.
 */
package com.syrobex.core.utilities.lib;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;

import java.util.concurrent.TimeUnit;

public class CoreUtilitiesModule extends AbstractModule {

    private final PluginAccessorRegistrar mPluginRegistrar = new PluginAccessorRegistrar();

    @Override
    protected void configure() {
        // Two implementations of ExecutorCloser are told apart by the CloserWithTimeout and
        // AsyncCloser annotations, so a factory method returning ExecutorCloser with one of them
        // yields the matching class.
        install(
                new FactoryModuleBuilder()
                        .implement(ExecutorCloser.class, ExecutorCloser.CloserWithTimeout.class, ExecutorCloserWithTimeout.class)
                        .implement(ExecutorCloser.class, ExecutorCloser.AsyncCloser.class, ExecutorCloserAsync.class)
                        .build(ExecutorCloser.ExecutorCloserFactory.class));

        install(
                new FactoryModuleBuilder().implement(EventExecutorGroupCloser.class, EventExecutorGroupCloserImpl.class)
                        .build(EventExecutorGroupCloser.EventExecutorGroupCloserFactory.class));

        install(
                new FactoryModuleBuilder().implement(ChannelGroupCloser.class, ChannelGroupCloserWithTimeout.class)
                        .build(ChannelGroupCloserFactory.class));

        bind(Thread.UncaughtExceptionHandler.class).annotatedWith(DefaultUncaughtExceptionHandler.class)
                .to(DefaultUncaughtExceptionHandlerImpl.class);

        bind(PluginLoaderHelper.class).to(PluginLoaderHelperImpl.class);
        // Singleton, so every accessor registered by the listener lands in the same registry
        // instance.
        bind(PluginRegistry.class).to(PluginRegistryImpl.class).in(Singleton.class);
        // The same object serves as matcher and listener; hear() repeats the match check itself.
        bindListener(mPluginRegistrar, mPluginRegistrar);
    }

    /**
     * Executor closers wait up to 10 seconds for termination; channel group closers get their own
     * pair below, currently equal.
     */
    @Provides
    @ExecutorCloser.TimeoutValue
    long getExecutorTimeoutValue() {
        return 10l;
    }

    @Provides
    @ExecutorCloser.TimeoutUnit
    TimeUnit getExecutorTimeoutUnit() {
        return TimeUnit.SECONDS;
    }

    @Provides
    @ChannelGroupCloser.TimeoutValue
    long getChannelGroupTimeoutValue() {
        return 10l;
    }

    @Provides
    @ChannelGroupCloser.TimeoutUnit
    TimeUnit getChannelGroupTimeoutUnit() {
        return TimeUnit.SECONDS;
    }
}
