/*
 * Collects verticle and API bindings as Guice modules and, on build, wraps them in one private
 * module handed to VerticleDeploymentHelperImpl along with the REST flag, annotation and event
 * recorder factory. with and servicingAssisted each queue a module; servicingAssisted also records
 * the API interface so the private module's provider can fill a VerticleApiRegistry with it. Only
 * the annotated registry and the annotated verticle binding are exposed outside the private
 * module.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Lists;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.multibindings.Multibinder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;

import java.lang.annotation.Annotation;
import java.util.List;

class VerticleDeploymentHelperBuilderImpl implements VerticleDeploymentHelperBuilder {
    private boolean mIsRestEnabled;
    private Class<? extends Annotation> mAnnotation;
    private EventRecorderFactory mEventRecorderFactory;
    private List<Module> mProviders = Lists.newArrayList();
    private List<Class<? extends VerticleApi>> mApis = Lists.newArrayList();

    @Inject
    VerticleDeploymentHelperBuilderImpl(EventRecorderFactory eventRecorderFactory) {
        mEventRecorderFactory = checkNotNull(eventRecorderFactory);
    }

    @Override
    public VerticleDeploymentHelperBuilder withRestEnabled(boolean isRestEnabled) {
        mIsRestEnabled = isRestEnabled;
        return this;
    }

    @Override
    public VerticleDeploymentHelperBuilder annotatedWith(Class<? extends Annotation> annotation) {
        mAnnotation = annotation;
        return this;
    }

    @Override
    public VerticleDeploymentHelperBuilder with(final Class<? extends BaseAbstractVerticle> verticle) {
        Module module = new AbstractModule() {
            @Override
            protected void configure() {
                // mAnnotation is read when Guice runs configure, not when with is called, so
                // annotatedWith may come before or after with in the chain.
                bind(BaseAbstractVerticle.class).annotatedWith(mAnnotation).to(verticle);
            }
        };
        mProviders.add(module);
        return this;
    }

    @Override
    public <T extends VerticleApi> VerticleDeploymentHelperBuilder servicingAssisted(
            final Class<T> api,
            final Class<? extends T> implementation) {

        Module module = new AbstractModule() {
            @Override
            protected void configure() {
                // Each call adds to the same multibound set of VerticleApi, so several
                // implementations can be serviced together; only the implementation is bound here,
                // while the interface goes into mApis.
                Multibinder<VerticleApi> verticleApiBinder = Multibinder.newSetBinder(binder(), VerticleApi.class);
                verticleApiBinder.addBinding().to(implementation);
            }
        };
        mApis.add(api);
        mProviders.add(module);
        return this;
    }

    @Override
    public VerticleDeploymentHelper build() {
        return new VerticleDeploymentHelperImpl(
                mIsRestEnabled,
                mAnnotation,
                Lists.newArrayList(newModule()),
                mEventRecorderFactory);
    }

    private Module newModule() {
        final Class<? extends Annotation> annotation = mAnnotation;
        final List<Class<? extends VerticleApi>> registeredApis = mApis;
        final List<Module> providers = mProviders;
        return new PrivateModule() {
           @Override
            protected void configure() {
               for (Module module : providers) {
                   install(module);
               }
               // Links the annotated registry key to the unannotated binding that
               // getCommandMappers provides inside this module, so the registry can be exposed
               // under the annotation.
               bind(VerticleApiRegistry.class)
                       .annotatedWith(annotation)
                       .to(VerticleApiRegistry.class);
               expose(Key.get(VerticleApiRegistry.class, annotation));
               expose(Key.get(BaseAbstractVerticle.class, annotation));
            }
            @Provides
            VerticleApiRegistry getCommandMappers(ServiceApiHelper apiHelper) {
                VerticleApiRegistryImpl registry = new VerticleApiRegistryImpl(apiHelper);
                // For example, two servicingAssisted calls leave two classes here, and the
                // registry then holds protocol information for both, computed from
                // ServiceApiHelper.
                for (Class<? extends VerticleApi> api: registeredApis) {
                    registry.add(api);
                }
                return registry;
            }
        };
    }
}
