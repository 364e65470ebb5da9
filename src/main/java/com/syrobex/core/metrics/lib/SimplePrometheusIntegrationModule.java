package com.syrobex.core.metrics.lib;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.syrobex.common.utilities.lib.ThisApplication;

import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.hotspot.DefaultExports;

/**
 * Installs an HTTP metrics acceptor under ThisApplication together with the base Prometheus
 * module. It supplies the Prometheus default registry, after registering the JVM hotspot
 * collectors, as the registry the acceptor serves.
 */
public class SimplePrometheusIntegrationModule extends AbstractModule {

    @Override
    protected void configure() {
        install(new SimpleHttpMetricsAcceptorModule(ThisApplication.class));
        install(new SimplePrometheusBaseModule());
    }

    @Provides
    @Singleton
    @SimpleHttpMetricsAcceptor.MetricsAcceptorRegistry
    CollectorRegistry getRegistry() {
        // Registers the standard JVM collectors into the default registry before it is returned.
        // The provider is a singleton, so this runs once per injector.
        DefaultExports.initialize();
        return CollectorRegistry.defaultRegistry;
    }
}
