/*
 * Guice module mapping metrics and utility interfaces to concrete classes for the injector; it
 * only declares bindings and holds no state.
 */
package com.syrobex.core.metrics.lib;

import com.google.inject.AbstractModule;
import com.syrobex.common.utilities.lib.CommonResourcesProvider;
import com.syrobex.common.utilities.lib.MetricsHelper;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ResourceBundleBuilderImpl;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;

public class SimplePrometheusBaseModule extends AbstractModule {

    @Override
    protected void configure() {
        // Every metrics module resolves the helper through this binding.
        bind(CoreMetricsHelper.class).to(CoreMetricsHelperImpl.class);
        // Untargeted binding, so Guice builds MetricsHelper itself through its injectable
        // constructor.
        bind(MetricsHelper.class);
        bind(ResourceBundleBuilder.class).to(ResourceBundleBuilderImpl.class);
        // Only injection points marked with the CommonResources qualifier get this provider's
        // bundle; this binding does not cover a plain ResourceBundle request.
        bind(ResourceBundle.class).annotatedWith(ResourceBundleBuilder.CommonResources.class)
                .toProvider(CommonResourcesProvider.class);
        bind(SystemPropertiesHelper.class);
    }
}
