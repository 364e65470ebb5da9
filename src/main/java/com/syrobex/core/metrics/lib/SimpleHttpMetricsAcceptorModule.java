/*
 * A private Guice module that creates one SimpleHttpMetricsAcceptorImpl and its shutdown hook and
 * exposes both under the annotation given to the constructor. Inside the module, the annotation
 * class and the acceptor are bound under InternalMetricsAcceptor, and the public acceptor key is
 * linked to that internal singleton, so the shutdown hook closes the same instance that callers
 * use. Because the internal keys are not exposed, modules installed with different annotations
 * each keep their own. A provider method decides from the monitoring configuration whether the
 * server binds to localhost only.
 */
package com.syrobex.core.metrics.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.syrobex.common.utilities.lib.AtlasShutdownHook;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures;
import com.syrobex.core.directory.lib.CoreConfigurationStructures;

import java.lang.annotation.Annotation;

/**
 * Binds a metrics acceptor under the given annotation and installs a shutdown hook for it.
 */
public class SimpleHttpMetricsAcceptorModule extends PrivateModule {

    private final Class<? extends Annotation> mAnnotation;

    public SimpleHttpMetricsAcceptorModule(final Class<? extends Annotation> annotation) {
        super();
        this.mAnnotation = checkNotNull(annotation);
    }

    @Override
    protected void configure() {
        final Key<Class<? extends Annotation>> acceptorName =
                Key.get(new TypeLiteral<Class<? extends Annotation>>() {},
                        SimpleHttpMetricsAcceptorImpl.InternalMetricsAcceptor.class);
        bind(acceptorName).toInstance(this.mAnnotation);

        // Singleton scope is what makes the exposed acceptor and the one injected into the
        // shutdown hook the same object.
        bind(SimpleHttpMetricsAcceptor.key(SimpleHttpMetricsAcceptorImpl.InternalMetricsAcceptor.class))
                .to(SimpleHttpMetricsAcceptorImpl.class)
                .in(Singleton.class);
        // A linked binding, so this public key resolves to the internal singleton rather than
        // creating a second instance.
        bind(SimpleHttpMetricsAcceptor.key(this.mAnnotation))
                .to(SimpleHttpMetricsAcceptor.key(SimpleHttpMetricsAcceptorImpl.InternalMetricsAcceptor.class));

        expose(SimpleHttpMetricsAcceptor.key(this.mAnnotation));

        bind(AtlasShutdownHook.key(this.mAnnotation))
                .to(SimpleHttpMetricsAcceptorImpl.MetricsAcceptorShutdownHook.class)
                .in(Singleton.class);

        expose(AtlasShutdownHook.key(this.mAnnotation));
    }

    @Provides
    @SimpleHttpMetricsAcceptor.BindLocalMetricsInterface
    private boolean bindLocalInterfaceOnly(
            @ThisApplication
            final BootstrapConfigurationStructures.ConfigurationBootstrap bootstrap) {
        final CoreConfigurationStructures.BaseMonitoringConfiguration base =
                bootstrap.getMonitoringConfiguration().getBaseMonitoringConfig();
        // Returns true (localhost only) unless a mode is set and it equals
        // DevMonitoringIntegration. When no mode is set, the result is true.
        if (base.hasMode()
                && CoreConfigurationStructures.MonitoringIntegration.DevMonitoringIntegration.equals(base.getMode())) {
            return false;
        }
        return true;
    }

}
