package com.syrobex.core.db.lib;

import com.google.inject.AbstractModule;
import com.google.inject.PrivateModule;

public class DbConfigurationModule extends AbstractModule {

    @Override
    protected void configure() {
        // Installing the private module keeps its implementation bindings hidden from the rest of
        // the injector.
        install(new DbConfigurationPrivateModule());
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

            bind(PostgresUpgradeHelper.class).to(PostgresUpgradeHelperImpl.class);

        }

    }

}
