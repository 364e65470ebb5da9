/*
 * Collects service API classes, the Guice modules that implement them, a binding annotation and an
 * error-handling strategy provider. build() turns these into a PrivateModule that exposes an
 * annotated map of service API factories, an annotated ServiceApiRegistry and an annotated
 * RpcCommandHandler. The fluent methods only accumulate state; build() snapshots it into the
 * module and then resets the builder, so one instance can produce several independent modules.
 * Inside the module, the installed modules' elements are scanned for ServiceApiFactory bindings,
 * each one is mapped under its service type, and every registered API must be bound exactly once
 * or Guice reports a configuration error.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.spi.DefaultElementVisitor;
import com.google.inject.spi.Element;
import com.google.inject.spi.ElementVisitor;
import com.google.inject.spi.Elements;
import com.google.inject.spi.LinkedKeyBinding;
import com.google.inject.spi.PrivateElements;
import com.google.inject.spi.ProviderInstanceBinding;
import com.google.inject.util.Types;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.CommonStructures.GenericErrorHandlingStrategy;
import com.syrobex.common.utilities.lib.CommonStructures.NoRetryHandlingStrategy;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RpcServerModuleBuilderImpl implements RpcServerModuleBuilder {

    /**
     * Key type of the exposed map; it is also the map type the MapBinder produces, which is why
     * the annotated key can link to it.
     */
    static final TypeLiteral<Map<Class<? extends ServiceApi>, ServiceApiFactory<?>>> TYPE_IMPLEMENTATION_MAP = new TypeLiteral<Map<Class<? extends ServiceApi>, ServiceApiFactory<?>>>() {
        // Used to describe the type for the implementation map when collecting
        // service implementations for export through RPC.
    };

    /**
     * Shared default: a no-retry strategy with isRetriable false, stored as its generic parent.
     */
    private static final GenericErrorHandlingStrategy DEFAULT_ERROR_HANDLING_STRATEGY;

    static {
        try {
            NoRetryHandlingStrategy baseStrategy = NoRetryHandlingStrategy.build(b -> b.getBaseBuilder().setIsRetriable(false));
            // Computed once at class load; a conversion failure becomes an IllegalStateException
            // thrown from the static initializer.
            DEFAULT_ERROR_HANDLING_STRATEGY = baseStrategy.toGenericParent();
        } catch (InvalidProtocolBufferException err) {
            throw new IllegalStateException("Unable to convert message " + NoRetryHandlingStrategy.class.getName() + " to its generic parent.", err);
        }
    }

    /**
     * Qualifies every exposed key; it is null after reset until annotatedWith is called.
     */
    private Class<? extends Annotation> mAnnotation;

    /**
     * Modules installed into the private module and scanned, in this order, for ServiceApiFactory
     * bindings.
     */
    private List<Module> mProviders;

    /**
     * APIs that each must receive exactly one factory binding; they are also added to the
     * registry.
     */
    private List<Class<? extends ServiceApi>> mApis;

    /**
     * Copied at build time and handed to registerAsyncJobFactories.
     */
    private final Map<Class<? extends Message>, Class<?>> mAsychJobs = Maps.newHashMap();

    /**
     * Replaced with the default provider on every reset.
     */
    private Provider<GenericErrorHandlingStrategy> mErrorHandlingStrategy;

    @Inject
    RpcServerModuleBuilderImpl() {
        // Sets up the collections and the default strategy, so the fluent methods can be called
        // right away.
        reset();
    }

    @Override
    public RpcServerModuleBuilder implementedBy(Module module) {
        mProviders.add(module);
        return this;
    }

    @Override
    public RpcServerModuleBuilder annotatedWith(Class<? extends Annotation> annotation) {
        // A later call replaces an earlier one, and only the last annotation is used.
        mAnnotation = annotation;
        return this;
    }

    @Override
    public RpcServerModuleBuilder servicing(Class<? extends ServiceApi> api) {
        // Adding the same API twice leaves two expected entries, so a single binding leaves one
        // entry behind and it is reported as unbound.
        mApis.add(api);
        return this;
    }

    @Override
    public RpcServerModuleBuilder withRuntimeExceptionHandlingStrategy(Provider<GenericErrorHandlingStrategy> errorHandlingStrategy) {
        // Null is rejected at once, so the default is replaced only by a real provider.
        mErrorHandlingStrategy = checkNotNull(errorHandlingStrategy);
        return this;
    }

    @Override
    public <T extends ServiceApi> RpcServerModuleBuilder servicingAssisted(Class<T> api, Class<? extends T> implementation) {
        // Builds ServiceApiFactory<api> as a runtime type, for example
        // ServiceApiFactory<SecurityService>, because this generic key cannot be written
        // statically for an arbitrary api.
        Type factoryType = Types.newParameterizedType(ServiceApiFactory.class, api);
        TypeLiteral<ServiceApiFactory<T>> factoryTypeLiteral = (TypeLiteral<ServiceApiFactory<T>>)TypeLiteral.get(factoryType);
        // The scan in extractServiceImplementations later finds this module's ServiceApiFactory
        // binding and maps it under api.
        Module module = new FactoryModuleBuilder().implement(api, implementation).build(
                factoryTypeLiteral);
        // Registering both the API and its module keeps the one-binding-per-API check satisfied.
        mApis.add(api);
        mProviders.add(module);
        return this;
    }

    @Override
    public Module build() {
        try {
            // reset runs in finally, so the builder starts fresh even if newModule throws.
            return newModule();
        } finally {
            reset();
        }
    }

    private void reset() {
        mAnnotation = null;
        // New lists are assigned instead of calling clear(), because a module already built still
        // holds references to the old lists.
        mProviders = Lists.newArrayList();
        mApis = Lists.newArrayList();
        mErrorHandlingStrategy = new DefaultStrategyProvider();
        // Clearing is enough here because newModule copies this map.
        mAsychJobs.clear();
    }

    /**
     * Returns the same shared default instance on every get.
     */
    private static final class DefaultStrategyProvider implements Provider<GenericErrorHandlingStrategy> {
        @Override
        public GenericErrorHandlingStrategy get() {
            return DEFAULT_ERROR_HANDLING_STRATEGY;
        }
    }

    private Module newModule() {
        // capture the configuration state here, since
        // the builder is reset once the module is created.
        final Class<? extends Annotation> annotation = mAnnotation;
        // Captured by reference; reset assigns new lists rather than clearing these, so they stay
        // intact.
        final List<Class<? extends ServiceApi>> registeredApis = mApis;
        // Copied because reset clears this final map in place.
        final Map<Class<? extends Message>, Class<?>> registeredAsynchFactoryMap = Maps.newHashMap(mAsychJobs);
        final List<Module> installedProviders = mProviders;
        final Provider<GenericErrorHandlingStrategy> errorHandlingStrategy = mErrorHandlingStrategy;
        return new PrivateModule() {
            @Override
            protected void configure() {
                // Installed inside the private module, so their bindings stay private unless
                // exposed below.
                for (Module module : installedProviders) {
                    install(module);
                }

                // Filled by the scan; its map is available unannotated only inside this private
                // module.
                MapBinder<Class<? extends ServiceApi>, ServiceApiFactory<?>> serviceMap = MapBinder.newMapBinder(binder(), new TypeLiteral<Class<? extends ServiceApi>>() {
                }, new TypeLiteral<ServiceApiFactory<?>>() {
                });
                extractServiceImplementations(serviceMap);
                // Linking the annotated key to the internal map lets modules built with different
                // annotations coexist in one injector.
                bind(TYPE_IMPLEMENTATION_MAP).annotatedWith(annotation).to(TYPE_IMPLEMENTATION_MAP); // Map created from extractServiceImplementations.
                expose(TYPE_IMPLEMENTATION_MAP).annotatedWith(annotation);
                // Bound to the provider itself, so each injection of the strategy calls get()
                // again.
                bind(GenericErrorHandlingStrategy.class).toProvider(errorHandlingStrategy);
                bind(RpcRuntimeExceptionHandler.class).to(RpcRuntimeExceptionHandlerImpl.class);
                bind(RpcCommandHandler.class).to(RpcCommandHandlerImpl.class);
                // The unannotated registry comes from getCommandMappers, and only the annotated
                // key leaves the private module.
                bind(ServiceApiRegistry.class).annotatedWith(annotation).to(ServiceApiRegistry.class);
                expose(Key.get(ServiceApiRegistry.class, annotation));

                // Likewise, RpcCommandHandlerImpl is reachable from outside only through the
                // annotated key.
                bind(RpcCommandHandler.class).annotatedWith(annotation).to(RpcCommandHandler.class);
                expose(Key.get(RpcCommandHandler.class, annotation));
            }

            @Provides
            ServiceApiRegistry getCommandMappers(ServiceApiRegistryBuilder builder) {
                // Adds the APIs in registration order, then the copied async job factories.
                for (Class<? extends ServiceApi> api : registeredApis) {
                    builder.add(api);
                }

                builder.registerAsyncJobFactories(registeredAsynchFactoryMap);
                return builder.build();
            }

            private void extractServiceImplementations(MapBinder<Class<? extends ServiceApi>, ServiceApiFactory<?>> serviceMap) {
                // Working copy: each matched binding removes its API, and whatever remains at the
                // end is reported as unbound.
                final ArrayList<Class<? extends ServiceApi>> unboundApis = Lists.newArrayList(registeredApis);

                ElementVisitor<Void> visitor = new DefaultElementVisitor<Void>() {

                    // Recurses into nested private elements, so factories bound there are found
                    // too.
                    @Override
                    public Void visit(PrivateElements privateElements) {
                        for (Element element : privateElements.getElements()) {
                            element.acceptVisitor(this);
                        }
                        return null;
                    }

                    @Override
                    public <T> Void visit(Binding<T> binding) {

                        Key<T> key = binding.getKey();
                        TypeLiteral<T> typeLiteral = key.getTypeLiteral();
                        Class<?> rawType = typeLiteral.getRawType();
                        // Every binding whose raw type is not ServiceApiFactory is ignored.
                        if (rawType != ServiceApiFactory.class) {
                            return null; // we only care about service api factories.
                        }

                        // The single type argument of the factory key is taken as the service API
                        // class.
                        ParameterizedType factoryType = (ParameterizedType)typeLiteral.getType();
                        Type[] actualTypeArguments = factoryType.getActualTypeArguments();
                        Preconditions.checkState(actualTypeArguments.length == 1,
                                "Interface '%s' is expected to have a single parameter denoting the service api, however there are %s parameters",
                                ServiceApiFactory.class.getName(), actualTypeArguments.length);
                        // check the type, since we can't statically require it
                        // in ServiceApiFactory.
                        @SuppressWarnings("unchecked")
                        Class<? extends ServiceApi> serviceType = (Class<? extends ServiceApi>)actualTypeArguments[0];

                        // configure the mapping binder
                        if (binding instanceof ProviderInstanceBinding) {
                            // Provider bindings are copied by provider instance; linked bindings
                            // below are copied by target key.
                            ProviderInstanceBinding<? extends ServiceApiFactory<?>> providerBinding = (ProviderInstanceBinding<? extends ServiceApiFactory<?>>)binding;
                            serviceMap.addBinding(serviceType).toProvider(providerBinding.getUserSuppliedProvider());
                        }
                        else if (binding instanceof LinkedKeyBinding) {
                            LinkedKeyBinding<? extends ServiceApiFactory<?>> linkedBinding = (LinkedKeyBinding<? extends ServiceApiFactory<?>>)binding;
                            // we know this will be safe.
                            @SuppressWarnings("unchecked")
                            Key<ServiceApiFactory<?>> ezKey = (Key<ServiceApiFactory<?>>)linkedBinding.getLinkedKey();
                            serviceMap.addBinding(serviceType).to(ezKey);
                        }
                        else {
                            // addError records a configuration error instead of throwing, so the
                            // scan continues and all errors surface together when the injector is
                            // created.
                            addError("Binding of type '{0}' is not supported for service API '{1}'",
                                    binding.getClass().getName(), serviceType.getName());
                            return null;
                        }

                        // Reached only for the two supported binding kinds.
                        checkRegistration(serviceType);

                        return null;
                    }

                    private void checkRegistration(Class<? extends ServiceApi> serviceType) {
                        // remove returns false when the API was never registered or was already
                        // removed by an earlier binding, for example when two modules both bind
                        // ServiceApiFactory<SecurityService>.
                        if (!unboundApis.remove(serviceType)) {
                            addError("Service API '" + serviceType + "' was bound multiple times or was not registered as a candidate for binding");
                        }
                    }
                };

                // Elements.getElements records the modules' bindings without creating an injector,
                // so they can be inspected here.
                for (Element element : Elements.getElements(installedProviders)) {
                    element.acceptVisitor(visitor);
                }

                // For example, registering A and B with only A bound leaves [B], which is reported
                // here.
                if (!unboundApis.isEmpty()) {
                    addError("No implementation was bound for the following Service API: " + unboundApis
                            + ". Please provide the appropriate module to the '"
                            + RpcServerModuleBuilder.class.getName() + "'");
                }
            }
        };
    }

}
