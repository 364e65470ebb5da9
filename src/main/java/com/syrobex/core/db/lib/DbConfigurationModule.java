/*
 * Sets up dependency injection for the database configuration and upgrade code. The outer module
 * binds common utility types, mostly to their implementation classes, and installs a nested
 * private module for database helper interfaces. Guice applies both while building the injector,
 * so no call order is needed at runtime.
 */
package com.syrobex.core.db.lib;

import com.google.inject.AbstractModule;
import com.google.inject.PrivateModule;
import com.syrobex.common.utilities.lib.CommonResourcesProvider;
import com.syrobex.common.utilities.lib.CommonScriptUtilities;
import com.syrobex.common.utilities.lib.CommonScriptUtilitiesImpl;
import com.syrobex.common.utilities.lib.ConfigurationProperties;
import com.syrobex.common.utilities.lib.PostgresqlSystemHelper;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ResourceBundleBuilderImpl;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;

public class DbConfigurationModule extends AbstractModule {

    @Override
    protected void configure() {
        // Installing the private module keeps its implementation bindings hidden from the rest of
        // the injector.
        install(new DbConfigurationPrivateModule());

        // An untargeted binding makes the injector build this class through its own injectable
        // constructor and lets configuration errors surface when the injector is created.
        bind(PostgresqlSystemHelper.class);
        bind(ConfigurationProperties.ConfigurationPropertiesFactory.class);
        bind(CommonScriptUtilities.class).to(CommonScriptUtilitiesImpl.class);
        bind(ResourceBundleBuilder.class).to(ResourceBundleBuilderImpl.class);
        // Only injection points carrying the CommonResources annotation get this provider's
        // bundle; a plain ResourceBundle is not bound here.
        bind(ResourceBundle.class).annotatedWith(ResourceBundleBuilder.CommonResources.class)
            .toProvider(CommonResourcesProvider.class);
        bind(SystemPropertiesHelper.class);
    }

    /*
     * Peel away private classes behind a private module.
     */
    private static final class DbConfigurationPrivateModule extends PrivateModule {

        @Override
        protected void configure() {

            // Only DatabaseUpgradeHelper is exposed; the other bindings stay visible solely inside
            // this private module.
            bind(CoreDbmsHelper.class).to(CoreDbmsHelperImpl.class);
            bind(DatabaseScriptUtilities.class).to(DatabaseScriptUtilitiesImpl.class);
            bind(DatabaseUpgradeHelper.class).to(DatabaseUpgradeHelperImpl.class);
            expose(DatabaseUpgradeHelper.class);

            // Left unexposed, this helper can be injected only into classes built inside this
            // private module.
            bind(PostgresUpgradeHelper.class).to(PostgresUpgradeHelperImpl.class);

        }

    }

}
