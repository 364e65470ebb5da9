package com.syrobex.core.ipc.lib;

import com.google.inject.Module;
import com.google.inject.Provider;
import com.syrobex.common.utilities.lib.CommonStructures;

import java.lang.annotation.Annotation;

/**
 * Builds a private Guice module that exposes the service implementation map, registry and command
 * handler under a single binding annotation.
 */
public interface RpcServerModuleBuilder
{

    /**
     * Instructs the builder to take into account the various Service API implementations found in the given module.
     * <p>
     * 
     * <pre>
     * newBuilder(SecurityHolder)
     *      .implementedBy(new AbstractModule() {...})
     *      .servicing(SecurityService.class)
     *      .servicing(DataSourceService.class)
     *      .annotatedWith(DataSourceServices.class)
     *      .build();
     * </pre>
     * 
     */
    RpcServerModuleBuilder implementedBy(Module module);

    /**
     * Binds all Service API implementations found in this module with this annotation.
     * 
     */
    RpcServerModuleBuilder annotatedWith(Class<? extends Annotation> annotation);

    /**
     * Sets the Service API implementations that are provided by the previously declared server module.
     * 
     */
    RpcServerModuleBuilder servicing(Class<? extends ServiceApi> api);

    /**
     * Configures the late-bound handling strategy for runtime exceptions thrown within the application.
     * The selected strategy is returned to the invoking client.
     * 
     * <p>Please note that overriding this provider may require implementing lazy creation semantics
     * since this provider will be requested when each RPC invocation occurs. 
     * 
     */
    RpcServerModuleBuilder withRuntimeExceptionHandlingStrategy(Provider<CommonStructures.GenericErrorHandlingStrategy> errorHandlingStrategy);

    /**
     * Sets explicitly the Service API implementation that will be used for the given interface.
     * A factory interface is created for the given implementation that can be used for quick
     * bootstrapping of service API implementations based on the contained implementation of the
     * given class.
     * 
     */
    <T extends ServiceApi> RpcServerModuleBuilder servicingAssisted(Class<T> api, Class<? extends T> implementation);

    /**
     * Creates a new module that contains the necessary RPC bindings for services exposed on the
     * server channel pipeline.
     * 
     */
    Module build();

}
