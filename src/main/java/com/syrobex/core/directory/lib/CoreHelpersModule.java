/*
 * Guice module that binds BootstrapHelper and CoreDirectoryHelper to their implementations and
 * builds an assisted-inject CoreFilterFactory that creates ServiceFilters.FilterByProtocolName
 * instances.
 */
package com.syrobex.core.directory.lib;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;

public class CoreHelpersModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BootstrapHelper.class).to(BootstrapHelperImpl.class);
        bind(CoreDirectoryHelper.class).to(CoreDirectoryHelperImpl.class);

        install(new FactoryModuleBuilder()
                .implement(ServiceFilters.FilterByProtocolName.class, ServiceFilters.FilterByProtocolName.class)
            .build(ServiceFilters.CoreFilterFactory.class));
    }
}
