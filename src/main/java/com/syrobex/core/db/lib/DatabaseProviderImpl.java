/*
 * Hands out Database objects for a DBMS identified by UUID, in two modes. Managed ones come from a
 * DatabaseService cached per calling thread and per UUID, kept in a synchronized weak map keyed by
 * thread. Every get call first closes the services of threads that have died or been collected.
 * Unmanaged ones come from a new service on each call and are not tracked. waitFor repeatedly
 * opens and closes an unmanaged database until the port is reachable or the timeout passes.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Maps.newHashMap;
import static com.google.common.collect.Maps.newTreeMap;
import static com.google.common.collect.Sets.newHashSet;
import static java.util.Collections.synchronizedMap;

import com.google.inject.Inject;

import java.lang.annotation.Annotation;
import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.sql.SQLException;
import java.time.Clock;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

class DatabaseProviderImpl implements DatabaseProvider {

    /**
     * Holds a thread's services and is also a phantom reference to that thread. It is registered
     * with mDeadThreads so it can be polled once the thread is collected.
     */
    private static final class ThreadDatabases extends PhantomReference<Thread> {
        /**
         * Ordered by UUID, with one service per DBMS id for the owning thread.
         */
        private final Map<UUID, DatabaseService> mServices = newTreeMap();

        private ThreadDatabases(Thread t, ReferenceQueue<Thread> q) {
            super(t, q);
        }

        private void closeAll() {
            for (DatabaseService service : mServices.values()) {
                service.closeAllManaged();
            }
        }
    }

    private final ReferenceQueue<Thread> mDeadThreads = new ReferenceQueue<>();
    private final Map<Thread, ThreadDatabases> mManagedDatabases;
    private final DatabaseServiceFactory mFactory;
    private final Clock mClock;

    @Inject
    DatabaseProviderImpl(
            DatabaseServiceFactory factory,
            Clock clock) {
        // Weak keys let entries vanish once a thread is no longer referenced. The synchronized
        // wrapper guards single calls, and the compound steps below also lock on it.
        mManagedDatabases = synchronizedMap(new WeakHashMap<Thread, ThreadDatabases>());
        mFactory = checkNotNull(factory);
        mClock = checkNotNull(clock);
    }

    @Override
    public <T extends Database> T getManaged(Class<T> type, Class<? extends Annotation> annotation, UUID dbmsId) throws SQLException, DatabaseException {
        cleanupManaged();
        // Reuses the thread's service for this UUID, so repeat calls on one thread share it.
        DatabaseService service = getManagedService(dbmsId);
        return service.getManaged(type, annotation);
    }

    @Override
    public <T extends Database> T getUnmanaged(Class<T> type, Class<? extends Annotation> annotation, UUID serviceId) throws SQLException, DatabaseException {
        cleanupManaged();
        // Creates a fresh service on each call; nothing here keeps it, so the caller owns closing
        // what it gets.
        return mFactory.newService(serviceId).getUnmanaged(type, annotation);
    }

    @Override
    public void closeAllManaged() {
        Map<Thread, ThreadDatabases> threadServices;

        // Snapshot and clear under the lock, then close outside it, so closing connections does
        // not block other threads using the map.
        synchronized (mManagedDatabases) {
            //Copies the data from mManagedDatabases.
            threadServices = newHashMap(mManagedDatabases);
            mManagedDatabases.clear();
        }

        for (ThreadDatabases dbs : threadServices.values()) {
            dbs.closeAll();
        }
        // Also drains references queued for collected threads.
        cleanupManaged();
    }

    private ThreadDatabases getThreadDatabase() {
        Thread currentThread = Thread.currentThread();
        // Lookup and insert happen under one lock, so two entries cannot be created for the
        // current thread.
        synchronized (mManagedDatabases) {
            ThreadDatabases existingThreadDbs = mManagedDatabases.get(currentThread);
            if (existingThreadDbs != null) {
                return existingThreadDbs;
            }
            ThreadDatabases newThreadDbs = new ThreadDatabases(currentThread, mDeadThreads);
            mManagedDatabases.put(currentThread, newThreadDbs);
            return newThreadDbs;
        }
    }

    private DatabaseService getManagedService(UUID serviceId) {
        ThreadDatabases threadDbs = getThreadDatabase();
        // Only the current thread reaches its own ThreadDatabases through this path.
        DatabaseService existingService = threadDbs.mServices.get(serviceId);
        if (existingService != null) {
            return existingService;
        }
        DatabaseService newService = mFactory.newService(serviceId);
        threadDbs.mServices.put(serviceId, newService);
        return newService;
    }

    private void cleanupManaged() {
        closeGarbageCollected();
        closeDeadThreads();
    }

    /**
     * Closes the databases owned by threads that have been garbage collected.
     */
    private void closeGarbageCollected() {
        ThreadDatabases dbs;
        // Each queued reference is a ThreadDatabases whose thread was collected. Polling does not
        // block, and an empty queue ends the loop.
        while ((dbs = (ThreadDatabases) mDeadThreads.poll()) != null) {
            dbs.closeAll();
        }
    }

    /**
     * Closes the databases owned by threads that are dead but not yet garbage collected.
     */
    private void closeDeadThreads() {
        Set<Thread> currentThreads;
        synchronized (mManagedDatabases) {
            // Keys are copied under the lock because iterating a synchronized map needs manual
            // locking.
            currentThreads = newHashSet(mManagedDatabases.keySet());
        }
        for (Thread thread : currentThreads) {
            if (thread.isAlive()) {
                continue;
            }
            // remove returns null if another caller already took this entry, so each entry is
            // closed here by one caller only.
            ThreadDatabases threadDb = mManagedDatabases.remove(thread);
            if (threadDb != null) {
                threadDb.closeAll();
            }
        }
    }

    private static final long WAIT_FOR_INTERVAL_MILLIS = 1000;

    @Override
    public void waitFor(
            Class<? extends Database> type,
            Class<? extends Annotation> annotation,
            UUID dbmsId,
            int timeoutInSecs)
            throws InterruptedException,
            SQLException,
            DatabaseException {
        checkNotNull(type);
        checkNotNull(annotation);
        checkNotNull(dbmsId);
        // Zero or negative timeouts are rejected with IllegalArgumentException.
        checkArgument(timeoutInSecs > 0, "Timeout need to be greater than 0");

        DatabaseService service = mFactory.newService(dbmsId);
        // Deadline in epoch millis; for example, timeoutInSecs 5 at clock time 1000 ms gives
        // endTime 6000 ms.
        long endTime = mClock.instant()
                .plus(timeoutInSecs, ChronoUnit.SECONDS)
                .toEpochMilli();

        // Each attempt opens an unmanaged database and closes it at once. Only
        // DbmsPortUnavailableException leads to a retry; any other exception leaves the method.
        while (mClock.millis() < endTime) {
            try {
                Database database = service.getUnmanaged(type, annotation);
                database.close();
                return;
            } catch (DbmsPortUnavailableException e) {
                // Waits one second between attempts, so a 5 second timeout allows about five
                // tries, fewer if connecting is slow.
                TimeUnit.MILLISECONDS.sleep(WAIT_FOR_INTERVAL_MILLIS);
            }
        }
        // Reached only when the deadline passes without a successful connection.
        throw new DbmsConnectionTimeoutException("no connection to " + dbmsId + " after " + timeoutInSecs + " seconds.");
    }
}
