package com.syrobex.core.metrics.lib;

import com.google.inject.AbstractModule;

public class SimplePrometheusBaseModule extends AbstractModule {

    @Override
    protected void configure() {
        // Every metrics module resolves the helper through this binding.
        bind(CoreMetricsHelper.class).to(CoreMetricsHelperImpl.class);
    }
}
