/*
 * Hands out connections per service and invocator annotation, caching the data sources it builds
 * in a multimap keyed by service UUID. A cached source whose isAssociatedTo accepts the annotation
 * is tried first. If that fails, every cached source for the service is dropped. A new source is
 * then built by loading the factory class named in the data-source properties, looking it up in
 * the injected map and calling it with properties from both providers. Its first connection goes
 * through validateDbmsVersion before the source is cached and the connection returned.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.lang.annotation.Annotation;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DatabaseConnectionFactoryImpl implements DatabaseConnectionFactory {

    private final EventRecorder mEventRecorder;
    private final ListMultimap<UUID, AnnotatedDataSource> mDataSources;
    private final Map<Class<? extends DataSourceFactory>, DataSourceFactory> mDataSourceFactories;
    private final DbmsPropertiesProvider mDbmsPropertiesProvider;
    private final ConnectionPropertiesProvider mConnectionPropertiesProvider;

    @Inject
    DatabaseConnectionFactoryImpl(final Map<Class<? extends DataSourceFactory>, DataSourceFactory> dataSourceFactories,
            final EventRecorderFactory eventRecorderFactory,
            final DbmsPropertiesProvider dbmsPropertiesProvider,
            final ConnectionPropertiesProvider connectionPropertiesProvider) {
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        // The synchronized wrapper only guards single calls, so lookups that iterate a view, as
        // get does, are done inside synchronized blocks on this same object.
        mDataSources = Multimaps.synchronizedListMultimap(ArrayListMultimap.<UUID, AnnotatedDataSource>create());
        mDataSourceFactories = Preconditions.checkNotNull(dataSourceFactories);
        mDbmsPropertiesProvider = Preconditions.checkNotNull(dbmsPropertiesProvider);
        mConnectionPropertiesProvider = Preconditions.checkNotNull(connectionPropertiesProvider);
    }

    @Override
    public AnnotatedConnection newConnection(UUID serviceId, Class<? extends Annotation> invocatorAnnotation,
            Class<? extends Database> databaseType) throws DatabaseException, SQLException {
        // The lock covers the lookup and any eviction. It is released before a new source is
        // built.
        synchronized (mDataSources) {
            final AnnotatedDataSource existingDataSource = get(serviceId, invocatorAnnotation);
            if (existingDataSource != null) {
                try {
                    // getConnection has already logged the failure as an error and rethrown it.
                    // Here it is logged again at minutia level. All sources for the service are
                    // evicted, not just this annotation's, and control falls through to build a
                    // new one.
                    return getConnection(existingDataSource);
                } catch (SQLException e) {
                    mEventRecorder.tag(InfoGranularity.minutia)
                            .info("67ae5f7f-474b-4df1-b9b9-efd4ab4199ca",
                                    e,
                                    "Removing all cached data sources for service {1}",
                                    mEventRecorder.newArgument(InfrastructureDomain.service, serviceId));
                    mDataSources.removeAll(serviceId);
                } catch (DatabaseException e) {
                    mEventRecorder.tag(InfoGranularity.minutia)
                            .info("41f0c14f-9dc8-442e-89b1-0bdf731fe2fa",
                                    e,
                                    "Removing all cached data sources for service {1}",
                                    mEventRecorder.newArgument(InfrastructureDomain.service, serviceId));
                    mDataSources.removeAll(serviceId);
                }
            }
        }
        final DbStructures.DataSourceProperties properties = mDbmsPropertiesProvider.getDataSourceProperties(serviceId,
                invocatorAnnotation,
                databaseType);
        final DbStructures.ConnectionProperties connectionProperties = mConnectionPropertiesProvider.getConnectionProperties(serviceId,
                invocatorAnnotation,
                databaseType);
        final AnnotatedDataSource newDataSource = getFactory(properties.getDataSourceFactory())
                .newDataSource(serviceId, properties, invocatorAnnotation, connectionProperties);
        final AnnotatedConnection connection = getConnection(newDataSource);
        // Validation happens before caching, so if it throws, the new source is never cached and
        // the exception reaches the caller.
        newDataSource.validateDbmsVersion(connection);
        synchronized (mDataSources) {
            // put appends, so one service can hold several sources, one per annotation. get
            // returns the first associated one in insertion order.
            mDataSources.put(serviceId, newDataSource);
        }
        return connection;
    }

    /**
     * Logs with the source's properties, then rethrows the same exception, so callers still see
     * the original type.
     */
    private AnnotatedConnection getConnection(AnnotatedDataSource dataSource) throws SQLException, DatabaseException {
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            mEventRecorder.error("373ae6ad-99a4-429b-a5a7-8cd595cf44db",
                    "Unable to retrieve a connection using data source {1}",
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dataSource.getDataSourceProperties()));
            throw e;
        } catch (DatabaseException e) {
            mEventRecorder.error("19d3ed02-f547-48fe-a2ad-d4bdd9a9e288",
                    "Unable to retrieve a connection using data source {1}",
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dataSource.getDataSourceProperties()));
            throw e;
        }
    }

    private DataSourceFactory getFactory(String dataSourceFactory) throws DbmsClassNotFoundException {
        try {
            // Class.forName loads the named class, which is then used as the map key. A class that
            // loads but has no entry in the map yields null.
            return mDataSourceFactories.get(Class.forName(dataSourceFactory));
        } catch (ClassNotFoundException e) {
            throw new DbmsClassNotFoundException(
                    "Unable to load the implementation of a '" + DataSourceFactory.class.getName() + "' named '"
                            + dataSourceFactory + "'", e);
        }
    }

    private AnnotatedDataSource get(UUID serviceId, Class<? extends Annotation> annotatedWith) {
        List<AnnotatedDataSource> dataSources = mDataSources.get(serviceId);
        if (dataSources == null) {
            return null;
        }

        // Returns the first cached source for the service that accepts the annotation, or null if
        // none does.
        for (AnnotatedDataSource annotatedDataSource : dataSources) {
            if (annotatedDataSource.isAssociatedTo(annotatedWith)) {
                return annotatedDataSource;
            }
        }
        return null;
    }
}
