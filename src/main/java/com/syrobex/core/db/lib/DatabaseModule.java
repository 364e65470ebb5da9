/*
 * Wires the database layer into Guice. It binds connection properties and the connection factory,
 * the factory registry, and a singleton DatabaseProvider from a private child module. It also
 * binds the caller's DBMS properties provider class and factory modules. It adds assisted
 * factories for services, administration, Postgresql data sources and the Postgres adapter, plus a
 * map of DataSourceFactory instances keyed by class. The constructor is private. Callers obtain
 * the module through asPrivateModule, which exposes four bindings, or asModule, which leaves every
 * binding visible to the enclosing injector.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Lists;
import com.google.inject.AbstractModule;
import com.google.inject.Exposed;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.util.Modules;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.AtlasShutdownHook;
import com.syrobex.common.utilities.lib.AtlasShutdownHookHelper;
import com.syrobex.common.utilities.lib.GraphGenerator;

import java.util.List;
import java.util.Map;

public class DatabaseModule extends AbstractModule {

    /**
     * Shutdown hook that closes all managed databases of the provider.
     *
     */
    private static final class DatabaseShutdownHook implements AtlasShutdownHook {
        /**
         * Appended to the provider's simple class name, so DatabaseProviderImpl gives the thread
         * name DatabaseProviderImplShutdown.
         */
        private static final String SHUTDOWN_SUFFIX = "Shutdown";

        private final DatabaseProvider mDatabaseProvider;

        private DatabaseShutdownHook(DatabaseProvider databaseProvider) {
            mDatabaseProvider = checkNotNull(databaseProvider);
        }

        @Override
        public void execute() {
            // Delegates to the provider, which closes the managed databases of every thread it
            // tracks.
            mDatabaseProvider.closeAllManaged();
        }

        @Override
        public String getThreadName() {
            return mDatabaseProvider.getClass().getSimpleName() + SHUTDOWN_SUFFIX;
        }
    }

    private final Class<? extends DbmsPropertiesProvider> mDbmsPropertiesProvider;
    private final List<Module> mDatabaseFactoryModule;

    private DatabaseModule(
            Class<? extends DbmsPropertiesProvider> dspp,
            Module... dbFactoryModule) {
        mDbmsPropertiesProvider = checkNotNull(dspp);
        // Copied into a list, so later changes to the caller's array do not reach configure.
        mDatabaseFactoryModule = Lists.newArrayList(dbFactoryModule);
    }

    @Override
    protected void configure() {
        bind(ConnectionPropertiesProvider.class).to(ConnectionPropertiesSelector.class);
        bind(DatabaseConnectionFactory.class).to(DatabaseConnectionFactoryImpl.class);
        bind(DatabaseFactoryRegistry.class);

        // Installed as a private module, so DatabaseProviderImpl itself stays hidden and only
        // DatabaseProvider and the annotated shutdown hook are exposed.
        install(newDatabaseProviderModule());

        bind(DbmsPropertiesProvider.class).to(mDbmsPropertiesProvider);

        // All caller-supplied factory modules are merged and installed together; an empty array
        // installs nothing.
        install(Modules.combine(mDatabaseFactoryModule));

        //Database factory related assisted inject bindings
        install(new FactoryModuleBuilder()
               .implement(DatabaseService.class, DatabaseServiceImpl.class)
               .build(DatabaseServiceFactory.class));
        install(new FactoryModuleBuilder()
               .implement(SchemaAdministrationApi.class, SchemaAdministrationAdapter.class)
               .build(SchemaAdministrationApi.AdministrationFactory.class));

        // Map keyed by factory class. Other modules can add entries to the same map binder; here
        // only the Postgresql factory is added.
        MapBinder<Class<? extends DataSourceFactory>, DataSourceFactory> factories = MapBinder
                .newMapBinder(
                        binder(),
                        new TypeLiteral<Class<? extends DataSourceFactory>>() {
                        },
                        new TypeLiteral<DataSourceFactory>() {
                        });
        factories.addBinding(PostgresqlDataSourceFactory.class)
                .to(PostgresqlDataSourceFactory.class);

        install(new FactoryModuleBuilder()
               .implement(
                       AnnotatedDataSource.PostgresqlAnnotatedDataSource.class,
                       PostgresqlAnnotatedDataSourceImpl.class)
               .build(AnnotatedDataSource.AnnotatedDataSourceCreator.class));

        // Interface and implementation are the same class, so
        // DatabaseFactory<PostgresDatabaseAdapter> creates the adapter directly from its assisted
        // parameters.
        install(new FactoryModuleBuilder()
            .implement(
                PostgresDatabaseAdapter.class,
                PostgresDatabaseAdapter.class)
            .build(new TypeLiteral<DatabaseFactory<PostgresDatabaseAdapter>>() {}));
    }

    private Module newDatabaseProviderModule() {
        return new PrivateModule() {
            @Override
            protected void configure() {
                bind(DatabaseProviderImpl.class);
            }

            // Singleton scope means the hook is registered with the helper once per injector, on
            // the first request for DatabaseProvider.
            @Provides
            @Singleton
            @Exposed
            DatabaseProvider getDatabaseProvider(
                    DatabaseProviderImpl implementation,
                    @DatabaseProvider.DatabaseProviderShutdownHook AtlasShutdownHook shutdownHook,
                    AtlasShutdownHookHelper helper) {
                helper.register(shutdownHook);
                return implementation;
            }

            // Unscoped, so each injection of the annotated hook builds a new DatabaseShutdownHook
            // around the DatabaseProviderImpl injected into this method.
            @Provides
            @DatabaseProvider.DatabaseProviderShutdownHook
            @Exposed
            AtlasShutdownHook getShutdownHook(DatabaseProviderImpl implementation) {
                return new DatabaseShutdownHook(implementation);
            }
        };
    }

    /**
     * Keeps every binding private except the four exposed types, so the enclosing injector sees
     * only those.
     */
    public static PrivateModule asPrivateModule(
            final Class<? extends DbmsPropertiesProvider> dspp,
            final Module... dbFactoryModule) {
        return new PrivateModule() {
            @Override
            protected void configure() {
                install(new DatabaseModule(dspp, dbFactoryModule));
                expose(DatabaseConnectionFactory.class);
                expose(DatabaseFactoryRegistry.class);
                expose(DatabaseProvider.class);
                expose(SchemaAdministrationApi.AdministrationFactory.class);
            }
        };
    }

    /**
     * Wraps the module without restriction, so all its bindings join the enclosing injector.
     */
    public static Module asModule(
            final Class<? extends DbmsPropertiesProvider> dspp,
            final Module... dbFactoryModule) {
        return new AbstractModule() {
            @Override
            protected void configure() {
                install(new DatabaseModule(dspp, dbFactoryModule));
            }
        };
    }

    /**
     * Marked for graph generation. It adds bindings for EventRecorderFactory and the
     * DatabaseApi-to-factory map, whose provider methods return null.
     */
    @GraphGenerator
    private static Module forGraphing() {
        return new AbstractModule() {
            @Override
            protected void configure() {
                install(new DatabaseModule(null, null, new AbstractModule() {
                    @Override
                    protected void configure() {
                    }
                }));
            }

            @Provides
            EventRecorderFactory getRecorderFactory() {
                return null;
            }

            @Provides
            Map<Class<? extends DatabaseApi>, DatabaseFactory<?>> getFactoryMapping() {
                return null;
            }
        };
    }
}
