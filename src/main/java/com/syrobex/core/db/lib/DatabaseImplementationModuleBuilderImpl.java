/*
 * Collects Guice assisted-inject factory modules and per-database connection properties through
 * chained calls, then turns them into one module. Each bind or bindDb call adds a
 * FactoryModuleBuilder module for DatabaseFactory of the given type. bindDb also returns a
 * DatabaseBinderImpl, whose with-calls record connection properties for that database type and
 * hand back this builder. build packages the collected state into a module with two map bindings,
 * then empties the builder so it can be reused for an unrelated set of bindings.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;
import com.google.inject.spi.Message;
import com.google.inject.spi.ProviderInstanceBinding;
import com.google.inject.util.Types;
import com.syrobex.common.utilities.lib.AssistedFactoriesVisitor;
import com.syrobex.common.utilities.lib.AssistedFactoriesVisitor.AssistedFactoryHandler;
import com.syrobex.core.db.lib.DbStructures.ConnectionProperties;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class DatabaseImplementationModuleBuilderImpl implements DatabaseImplementationModuleBuilder {
    private final ConnectionPropertiesBuilder mBuilder;
    /**
     * Replaced, not cleared, by reset, so lists already captured by a built module keep their
     * contents.
     */
    private List<Module> mProviders;
    /**
     * Allows several properties per database type and keeps insertion order. A type bound by
     * bindDb without any with-call gets no entry here and so no map binding.
     */
    private ListMultimap<Class<? extends Database>, ConnectionProperties> mConnectionProperties;

    /**
     * Returned by bindDb so that property choice is tied to the database type just bound. Both
     * methods write into the owner's multimap and return the owner for further chaining.
     */
    private static final class DatabaseBinderImpl implements DatabaseBinder {
        private final DatabaseImplementationModuleBuilderImpl mOwner;
        private final Class<? extends Database> mDb;

        private DatabaseBinderImpl(
                DatabaseImplementationModuleBuilderImpl owner,
                Class<? extends Database> db) {
            mOwner = owner;
            mDb = db;
        }

        @Override
        public DatabaseImplementationModuleBuilder withDefaultProperties() {
            // Adds two entries in this order, the newPgAdmin result first. Calling it twice for
            // the same type gives four entries, since the multimap keeps duplicates.
            mOwner.mConnectionProperties.put(mDb, mOwner.mBuilder.newPgAdmin());
            mOwner.mConnectionProperties.put(mDb, mOwner.mBuilder.newPgStandard());
            return mOwner;
        }

        @Override
        public DatabaseImplementationModuleBuilder withCustomProperties(ConnectionProperties... properties) {
            // The varargs array is copied into a list; with no arguments nothing is added for this
            // type.
            mOwner.mConnectionProperties.putAll(mDb, Lists.newArrayList(properties));
            return mOwner;
        }
    }

    @Inject
    DatabaseImplementationModuleBuilderImpl(ConnectionPropertiesBuilder builder) {
        mBuilder = checkNotNull(builder);
        // Must run before any bind call, since it creates the collections those calls write to.
        reset();
    }

    private void reset() {
        mProviders = Lists.newArrayList();
        mConnectionProperties = ArrayListMultimap.create();
    }

    @Override
    public <T extends DatabaseApi> DatabaseImplementationModuleBuilderImpl bind(
            Class<T> type,
            Class<? extends T> implementation) {
        // For example, type FooApi gives the key type DatabaseFactory<FooApi>, which the visitor
        // in tryBuild later reads back as FooApi.
        ParameterizedType factoryType = Types.newParameterizedType(DatabaseFactory.class, type);
        mProviders.add(new FactoryModuleBuilder()
                .implement(type, implementation)
                .build(TypeLiteral.get(factoryType)));
        return this;
    }

    @Override
    public <T extends Database> DatabaseBinder bindDb(
            Class<T> type,
            Class<? extends T> implementation) {
        ParameterizedType factoryType = Types.newParameterizedType(DatabaseFactory.class, type);
        mProviders.add(new FactoryModuleBuilder()
                .implement(type, implementation)
                .build(TypeLiteral.get(factoryType)));
        // Unlike bind, returns a binder rather than this builder, so callers choose properties
        // before continuing the chain.
        return new DatabaseBinderImpl(this, type);
    }

    @Override
    public Module build() {
        try {
            return tryBuild();
        } finally {
            // Runs even if tryBuild throws, leaving the builder empty either way.
            reset();
        }
    }

    private Module tryBuild() {
        // Captured into locals because configure runs later, when Guice installs the module, after
        // build has already reset the fields to new collections.
        ListMultimap<Class<? extends Database>, ConnectionProperties> properties = mConnectionProperties;
        List<Module> providers = mProviders;

        return new AbstractModule() {

            @Override
            protected void configure() {
                MapBinder<Class<? extends Database>, List<ConnectionProperties>> binder = MapBinder
                        .newMapBinder(
                                binder(),
                                new TypeLiteral<Class<? extends Database>>() {
                                },
                                new TypeLiteral<List<ConnectionProperties>>() {
                                });

                for (Class<? extends Database> db : properties.keySet()) {
                    // Binds each type to its full ordered list from the multimap's get view.
                    binder.addBinding(db).toInstance(properties.get(db));
                }

                final MapBinder<Class<? extends DatabaseApi>, DatabaseFactory<?>> mapBinder =
                        MapBinder.newMapBinder(
                                this.binder(),
                                new TypeLiteral<Class<? extends DatabaseApi>>() {
                                },
                                new TypeLiteral<DatabaseFactory<?>>() {
                                });

                AssistedFactoriesVisitor visitor =
                        new AssistedFactoriesVisitor(new AssistedFactoryHandler() {
                            @SuppressWarnings({"unchecked", "rawtypes"})
                            @Override
                            public void handle(
                                    ParameterizedType key,
                                    ProviderInstanceBinding<?> provider) {
                                // The first type argument of the factory key becomes the map key,
                                // so DatabaseFactory<FooApi> is reachable as the entry for FooApi.
                                // The raw casts bridge the wildcard generics.
                                mapBinder.addBinding((Class) key.getActualTypeArguments()[0])
                                        .toProvider((Provider) provider.getUserSuppliedProvider());
                            }

                            @Override
                            public void handle(Message message) {
                                // Problems found while visiting are reported as errors of this
                                // module's binder, so they surface when the injector is created.
                                binder().addError(message);
                            }
                        });

                // The collected factory modules are not installed here; their elements are only
                // inspected. Their factory providers reach the injector through the map binding
                // above.
                for (Element element : Elements.getElements(providers)) {
                    element.acceptVisitor(visitor);
                }
            }
        };
    }
}
