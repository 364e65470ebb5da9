/*
 * Guice module that wires the database layer: helper interfaces to their implementations,
 * assisted-inject factories for JDBC and Postgres schema contexts, one shared connection-context
 * registry, and utility-library classes. It also provides the single per-injector map that holds
 * database job info, keyed by Guice key.
 */
package com.syrobex.core.db.lib;

import com.google.common.collect.MapMaker;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.syrobex.common.utilities.lib.AtlasShutdownHookHelper;
import com.syrobex.common.utilities.lib.CommonResourcesProvider;
import com.syrobex.common.utilities.lib.CommonScriptUtilities;
import com.syrobex.common.utilities.lib.CommonScriptUtilitiesImpl;
import com.syrobex.common.utilities.lib.ConfigurationProperties;
import com.syrobex.common.utilities.lib.PostgresqlSystemHelper;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ResourceBundleBuilderImpl;
import com.syrobex.common.utilities.lib.ResourceInterpolator;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.core.db.lib.DatabaseJob.DatabaseJobInfoRegistry;
import com.syrobex.core.db.lib.PostgresSetSchemaContext.PostgresSetSchemaContextCreator;
import com.syrobex.core.db.lib.PostgresSetSchemaContext.PostgresSetSchemaContextFactory;
import com.syrobex.core.db.lib.PostgresSetSchemaContext.PostgresSetSchemaContextFactoryCreator;

import java.util.concurrent.ConcurrentMap;

public class BaseDbModule extends AbstractModule {

    @Override
    protected void configure() {
        // Core database bindings; every interface here maps to one implementation within this
        // module.
        bind(DatabaseImplementationModuleBuilder.class).to(DatabaseImplementationModuleBuilderImpl.class);

        // An untargeted binding lets Guice build the concrete class from its own injectable
        // constructor, and any problem with that constructor is reported when the injector is
        // created.
        bind(ConnectionPropertiesBuilder.class);
        bind(CoreDbmsHelper.class).to(CoreDbmsHelperImpl.class);
        bind(PostgresHelper.class).to(PostgresHelperImpl.class);
        bind(DatabaseScriptUtilities.class).to(DatabaseScriptUtilitiesImpl.class);
        // Assisted-inject factories let callers pass runtime arguments while Guice supplies the
        // remaining dependencies.
        install(
            new FactoryModuleBuilder()
                .implement(JdbcHelper.class, JdbcHelper.class)
                .build(JdbcHelperFactory.class));
        // Because each type is implemented as itself, its constructor's assisted parameters must
        // match the creator interface's method arguments. This chain yields a factory creator
        // whose output builds the schema contexts.
        install(
            new FactoryModuleBuilder()
                .implement(PostgresSetSchemaContext.class, PostgresSetSchemaContext.class)
                .build(PostgresSetSchemaContextCreator.class));
        install(
            new FactoryModuleBuilder()
                .implement(PostgresSetSchemaContextFactory.class, PostgresSetSchemaContextFactory.class)
                .build(PostgresSetSchemaContextFactoryCreator.class));

        bind(DefaultDatabaseJobHelper.class).to(DefaultDatabaseJobHelperImpl.class);

        // Reader and updater must share one singleton registry, otherwise registrations would
        // never be seen by lookups.
        bind(ConnectionContextRegistryImpl.class).in(Singleton.class);
        // The Singleton scope is set on the implementation class, so both linked bindings resolve
        // to that one instance; scoping each interface separately would give two registries.
        bind(ConnectionContextRegistryReader.class).to(ConnectionContextRegistryImpl.class);
        bind(ConnectionContextRegistryUpdater.class).to(ConnectionContextRegistryImpl.class);

        // These utility-library classes are bound unscoped here, so each injection gets a new
        // instance unless the class itself carries a scope annotation.
        bind(PostgresqlSystemHelper.class);
        bind(ConfigurationProperties.ConfigurationPropertiesFactory.class);
        bind(AtlasShutdownHookHelper.class);
        bind(ResourceInterpolator.class);
        bind(CommonScriptUtilities.class).to(CommonScriptUtilitiesImpl.class);
        bind(ResourceBundleBuilder.class).to(ResourceBundleBuilderImpl.class);
        // Only injection points annotated with CommonResources receive the provider's bundle.
        bind(ResourceBundle.class).annotatedWith(ResourceBundleBuilder.CommonResources.class)
            .toProvider(CommonResourcesProvider.class);
        bind(SystemPropertiesHelper.class);
    }

    /**
     * Singleton scope gives one map per injector, so two injectors keep separate job registries.
     * The concurrency level of 16 is only a sizing hint for concurrent writers, not a limit.
     */
    @Provides
    @Singleton
    @DatabaseJobInfoRegistry
    ConcurrentMap<Key<? extends DatabaseJob>, DatabaseJobInfoWithProvider> getDatabaseJobInfo() {
        // A single concurrent map shared by every injection point for job info, keyed by the job's
        // Guice key.
        return new MapMaker().concurrencyLevel(16).makeMap();
    }
}
