/*
 * Builds a child Guice injector that binds this helper and installs the supplied modules, then
 * deploys a verticle looked up by an annotation on a new Vert.x instance. Deployment does nothing
 * beyond logging when the enabled flag is false, and its success or failure is only logged,
 * asynchronously.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;

import io.vertx.core.Vertx;

import java.lang.annotation.Annotation;
import java.util.List;

public class VerticleDeploymentHelperImpl implements VerticleDeploymentHelper {

    private boolean mIsRestEnabled;
    private Class<? extends Annotation> mAnnotation;

    private List<Module> mProviders;
    private final EventRecorder mEventRecorder;

    public VerticleDeploymentHelperImpl(boolean isRestEnabled, Class<? extends Annotation> annotation,
                                        List<Module> providers, EventRecorderFactory eventRecorderFactory) {
        mIsRestEnabled = checkNotNull(isRestEnabled);
        mAnnotation = checkNotNull(annotation);
        mProviders = checkNotNull(providers);

        mEventRecorder = checkNotNull(eventRecorderFactory).newEventRecorder(getClass());
    }

    @Override
    public Injector registerBindings(Injector workingInjector) {
        // Guice also checks parent injectors here, so a second registration anywhere up the chain
        // fails with IllegalStateException.
        checkState(workingInjector.getExistingBinding(Key.get(VerticleDeploymentHelper.class)) == null,
                "Can only bind VerticleDeploymentHelper once");

        return workingInjector.createChildInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(VerticleDeploymentHelper.class).toInstance(VerticleDeploymentHelperImpl.this);
                // Each supplied module is installed into the same child injector, so two modules
                // binding one key make the child injector fail to build.
                mProviders.stream().forEach(module -> install(module));
            }
        });
    }

    @Override
    public void deploy(Injector injector) {
        // When disabled, no property is set and no Vert.x instance is created.
        if (!mIsRestEnabled) {
            mEventRecorder.info("2b341696-3fd1-11eb-879c-c8d3ffba58dd", "Verticle not enabled.");
            return;
        }

        mEventRecorder.info("b4a90d4e-0324-11eb-a6aa-000c298b8fe2", "Deploying Verticle.");

        //turn off resolving files from the classpath
        System.setProperty("vertx.disableFileCPResolving", "true");

        // Resolved by type plus the qualifier annotation given at construction, so that binding
        // must exist in the passed injector or Guice throws.
        BaseAbstractVerticle verticle = injector.getInstance(Key.get(BaseAbstractVerticle.class, mAnnotation));

        // Each call creates a separate Vert.x instance.
        Vertx vertx = Vertx.vertx();
        // The handler runs later, so deploy returns before the outcome is known.
        vertx.deployVerticle(verticle, deployment -> {
            if (deployment.succeeded()) {
                mEventRecorder.info("2d5837ee-e627-11ea-ad82-000c298b8fe2", "Verticle was deployed successfully.");
            } else {
                mEventRecorder.error("8eeba436-e628-11ea-89e4-000c298b8fe2", deployment.cause(),
                        "Error encountered while deploying Verticle.");
            }
        });
    }

}
