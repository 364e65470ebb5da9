/*
 * Builds Database objects for one DBMS by pairing a factory from DatabaseFactoryRegistry with a
 * new connection from DatabaseConnectionFactory, then resetting and preparing each before handing
 * it out. Managed instances are cached per interface-and-annotation key, so repeated getManaged
 * calls reuse one open instance, a closed one is swapped for a fresh instance, and closeAllManaged
 * closes and forgets them all. Unmanaged instances take the same construction path but are never
 * cached, so their caller owns closing them.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newHashMap;

import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.lang.annotation.Annotation;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public class DatabaseServiceImpl implements DatabaseService {

    /**
     * Id of the DBMS whose connections this service opens; passed to every newConnection call.
     */
    private final UUID mDbms;
    /**
     * Cache of managed databases keyed by a Guice Key that pairs the database interface with the
     * connection annotation, so one interface under two annotations gets two entries.
     */
    private final Map<Key<? extends Database>,Database> mManagedDatabases;
    private final DatabaseFactoryRegistry mRegistry;
    private final DatabaseConnectionFactory mFactory;
    private final EventRecorder mEventRecorder;

    @Inject
    DatabaseServiceImpl(
        @Assisted UUID dbms,
        DatabaseConnectionFactory factory,
        DatabaseFactoryRegistry registry,
        EventRecorderFactory eventRecorderFactory)
    {
        mDbms = checkNotNull(dbms);
        mManagedDatabases = newHashMap();
        mFactory = checkNotNull(factory);
        mRegistry = checkNotNull(registry);
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
    }

    @Override
    public UUID getId() {
        return mDbms;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Database> T getManaged(Class<T> databaseInterface, Class<? extends Annotation> connectionAnnotationClass) throws SQLException, DatabaseException {

        final Key<T> databaseKey = Key.get(databaseInterface, connectionAnnotationClass);
        final T existingDatabase = (T) mManagedDatabases.get(databaseKey);

        if (existingDatabase == null) {
            mEventRecorder.tag(InfoGranularity.minutia).info("76425d0c-13ce-41f7-b1f7-0a21ec0d219d",
                "Creating a new managed database of type {1} for connection annotated with {2}",
                mEventRecorder.newArgument(InfrastructureDomain.className, databaseInterface.getName()),
                mEventRecorder.newArgument(InfrastructureDomain.className, connectionAnnotationClass.getName())
            );
            return newManagedDatabase(databaseKey, databaseInterface, connectionAnnotationClass);
        }
        else if (existingDatabase.isClosed()) {
            final Database removedDatabase = mManagedDatabases.remove(databaseKey);
            checkState(
                removedDatabase == existingDatabase,
                "The database key %s was already replaced while this thread ('%s') was attempting to do the same",
                databaseKey, Thread.currentThread().getName()
            );
            mEventRecorder.tag(InfoGranularity.minutia).info("ceb9797b-974a-4df2-a8f3-e46fca1d4048",
                "Replacing a closed managed database of type {1} for connection annotated with {2}",
                mEventRecorder.newArgument(InfrastructureDomain.className, databaseInterface.getName()),
                mEventRecorder.newArgument(InfrastructureDomain.className, connectionAnnotationClass.getName())
            );
            return newManagedDatabase(databaseKey, databaseInterface, connectionAnnotationClass);
        }

        // A reused instance is reset and prepared again on every call, not only when first built.
        initiateDatabase(existingDatabase);
        return existingDatabase;
    }

    @Override
    public <T extends Database> T getUnmanaged(Class<T> databaseInterface, Class<? extends Annotation> connectionAnnotationClass) throws SQLException, DatabaseException {
        mEventRecorder.tag(InfoGranularity.minutia).info("653e2c7c-1b0f-4a74-8de3-1576089b62ce",
            "Creating a new unmanaged database of type {1} for connection annotated with {2}",
            mEventRecorder.newArgument(InfrastructureDomain.className, databaseInterface.getName()),
            mEventRecorder.newArgument(InfrastructureDomain.className, connectionAnnotationClass.getName())
            );
        return newDatabase(databaseInterface, connectionAnnotationClass);
    }

    private <T extends Database> T newManagedDatabase(Key<T> databaseKey, Class<T> databaseInterface, Class<? extends Annotation> connectionAnnotationClass) throws DatabaseException, SQLException {
        T newDatabase = newDatabase(databaseInterface, connectionAnnotationClass);
        // The entry is stored only after construction and preparation succeeded, so a failed build
        // leaves no cache entry behind.
        mManagedDatabases.put(databaseKey, newDatabase);
        return newDatabase;
    }

    private <T extends Database> T newDatabase(Class<T> databaseInterface, Class<? extends Annotation> connectionAnnotationClass) throws DatabaseException, SQLException {
        // A missing factory fails before any connection is opened, so nothing needs closing on
        // that path.
        final DatabaseFactory<T> factory = mRegistry.getFactory(databaseInterface);
        if (factory == null) {
            throw new DatabaseException("Unable to create new database of type '"+databaseInterface.getName()+"' since "
                + "there is no factory defined for it");
        }

        final AnnotatedConnection connection = mFactory.newConnection(mDbms, connectionAnnotationClass, databaseInterface);
        try {
            final T newDatabase = factory.newDatabase(connection);
            initiateDatabase(newDatabase);
            return newDatabase;
        } catch (SQLException | RuntimeException e) {
            // Nothing holds the new connection yet, so it is closed here before the failure goes on.
            connection.getConnection().close();
            throw e;
        }
    }

    /**
     * Runs for new and reused databases alike, resetting connection state before prepare.
     */
    private <T extends Database> void initiateDatabase(final T newDatabase) throws SQLException {
        newDatabase.resetConnectionState();
        newDatabase.prepare();
    }

    @Override
    public void closeAllManaged() {
        // The values are copied and the map cleared before any close runs, so the cache is already
        // empty while databases close and a later getManaged builds new instances.
        Collection<Database> databases = newArrayList(mManagedDatabases.values());
        mManagedDatabases.clear();

        for (Database database : databases) {
            database.close();
        }
    }

}
