/*
 * Binds MetricHelperBuilder to MetricHelperBuilderImpl without a scope, so each injection gets a
 * new, empty builder.
 */
package com.syrobex.core.metrics.lib;

import com.google.inject.AbstractModule;

public class MetricsModule extends AbstractModule {

    @Override
    protected void configure() {

        bind(MetricHelperBuilder.class).to(MetricHelperBuilderImpl.class);

    }
}
