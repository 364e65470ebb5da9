/*
 * Runs a loop that keeps one managed message-bus database connection for a single DBMS UUID, waits
 * for notifications on it and passes each batch to the handler. Each pass of run goes through
 * tryRun, which gets the connection from updateMessageBusDb, registers the configured channels
 * whenever the provider returns a different connection, and then blocks in getNotifications. The
 * current connection lives in mDatabase, which the loop and close() both swap through getAndSetDb.
 * close() finds the thread to interrupt in mExecutingThread. The loop stops once the thread's
 * interrupt flag is set, which close(), a fatal handler exception or an interrupted retry sleep
 * each do.
 */
package com.syrobex.core.db.messaging.lib;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.core.db.lib.ConnectionContext;
import com.syrobex.core.db.lib.Database;
import com.syrobex.core.db.lib.DatabaseException;
import com.syrobex.core.db.lib.DatabaseProvider;
import com.syrobex.core.db.lib.PostgresSetSchemaContext.PostgresSetSchemaContextCreator;
import com.syrobex.core.db.lib.Standard;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusNotification;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusNotificationApi;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.sql.SQLException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import static com.google.common.base.Optional.fromNullable;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static java.util.concurrent.TimeUnit.SECONDS;

class MessageBusNotificationListenerImpl implements MessageBusNotificationListener {

  /**
   * Retry after a disconnected database connection this many seconds.
   */
  private static final long DB_UNAVAILABLE_TIMEOUT_SECONDS = 30;

  private final UUID mMailboxId;
  private final Set<String> mChannels;
  private final Class<? extends Database> mDbClass;
  private final DatabaseProvider mDbProvider;
  private final MessageBusNotificationHandler mHandler;
  /**
   * Holds the thread currently inside run() and is null otherwise; it blocks a second concurrent
   * run and tells close() which thread to interrupt.
   */
  private final AtomicReference<Thread> mExecutingThread;
  /**
   * The connection the channels were last registered on; the next connection from the provider is
   * compared with it to tell a reconnect from reuse.
   */
  private final AtomicReference<Database> mDatabase;
  private final ConnectionContext mConnectionContext;
  private final EventRecorder mEventRecorder;

  @AssistedInject
  MessageBusNotificationListenerImpl(@Assisted UUID dbmsUuid,
                                     @Assisted MessageBusNotificationHandler handler,
                                     @NotificationChannels Set<String> channels,
                                     @NotificationDatabase Class<? extends Database> clazz,
                                     DatabaseProvider dbProvider,
                                     PostgresSetSchemaContextCreator connectionContextCreator,
                                     EventRecorderFactory eventRecorderFactory) {
    mMailboxId = checkNotNull(dbmsUuid);
    // An empty set fails construction with IllegalArgumentException; the copy below means later
    // changes to the caller's set never alter which channels get registered.
    checkArgument(!channels.isEmpty(), "At least one channel must be specified");
    mChannels = ImmutableSet.copyOf(channels);
    mDbClass = checkNotNull(clazz);
    mHandler = checkNotNull(handler);
    mDbProvider = checkNotNull(dbProvider);
    mExecutingThread = new AtomicReference<>();
    mDatabase = new AtomicReference<>();
    // Applied to every connection fetched in updateMessageBusDb, with "message_bus" as the only
    // schema entry.
    mConnectionContext = checkNotNull(connectionContextCreator).create(ImmutableList.of("message_bus"));
    mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
  }

  @Override
  public void run() {
    // This check sits before the try, so a rejected second call throws IllegalStateException
    // without reaching the finally and never clears the first caller's thread or connection.
    checkState(mExecutingThread.compareAndSet(null, Thread.currentThread()),
      "A listener can only be running once");
    try {
      while (!Thread.currentThread().isInterrupted()) {
        tryRun();
      }
    } finally {
      // Closes and clears the connection, then clears the thread, so run can be called again
      // later.
      internalClose(getAndSetDb(null));
      mExecutingThread.set(null);
    }
  }

  @Override
  public UUID getMailbox() {
    return mMailboxId;
  }

  @Override
  public Optional<Thread> getExecutingThread() {
    return fromNullable(mExecutingThread.get());
  }

  /**
   * Synchronized on the same lock as updateMessageBusDb, so a swap from close() waits until a
   * fetch-and-register step in progress has finished.
   */
  private synchronized Database getAndSetDb(Database newDb) {
    return mDatabase.getAndSet(newDb);
  }

  private void tryRun() {
    Optional<Database> db = updateMessageBusDb();
    if (!db.isPresent()) {
      try {
        // No connection is available, so wait 30 seconds before the loop tries again; an interrupt
        // here restores the flag so run exits.
        SECONDS.sleep(DB_UNAVAILABLE_TIMEOUT_SECONDS);
      } catch (InterruptedException e) {
        mEventRecorder.warn("ebe5f52a-315a-4cfc-800c-251b2307ef79", e, "Interrupted while waiting for DBMS " +
          "connection to {1} to become available",
          mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mMailboxId));
        Thread.currentThread().interrupt();
      }
      return;
    }
    ListMultimap<String, MessageBusNotification> notifications;
    try {
      notifications = getNotifications(db.get());
    } catch (SQLException e) {
      // The connection is closed and the next iteration asks the provider for a connection again.
      db.get().close();
      return;
    }
    try {
      mHandler.handle(notifications);
    } catch (MessageBusNotificationException e) {
      mEventRecorder.error("56b16979-39df-48c3-8bd6-ec5ee41eda7c", e, "Handler notified a fatal exception for " +
        "DBMS {1}. Interrupting current listener",
        mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mMailboxId));
      // Setting the flag makes run stop after this iteration.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Blocks in waitForData, then drains everything received so far into a multimap keyed by string.
   */
  private static ListMultimap<String, MessageBusNotification> getNotifications(Database db) throws SQLException {
    MessageBusNotificationApi api = db.getApi(MessageBusNotificationApi.class);
    api.waitForData();
    return api.consumeReceivedNotifications();
  }

  /**
   * Retrieve the current message bus database, forcing a reconnect if necessary.
   * <p>
   * When a reconnect occurs, channels will be registered on the newly received connection.
   *
   * @return the message bus database if available, otherwise empty.
   */
  private synchronized Optional<Database> updateMessageBusDb() {
    Database db;
    try {
      // The provider can hand back the same managed connection on repeated calls, which is why the
      // result is compared with the stored one below.
      db = mDbProvider.getManaged(mDbClass, Standard.class, mMailboxId).setConnectionState(mConnectionContext);
    } catch (SQLException e) {
      mEventRecorder.warn("a0c099e5-e07d-42d8-bdce-67ea4573b092", e, "Unable to retrieve DBMS connection to " +
        "{1}",
        mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mMailboxId));
      // Any stored connection is dropped and closed, so channels are registered again once a
      // connection becomes available.
      internalClose(getAndSetDb(null));
      return Optional.absent();
    } catch (DatabaseException e) {
      mEventRecorder.warn("81c40123-11e0-4b5b-83b7-8cf68c1b145f", e, "Unable to retrieve DBMS connection to " +
        "{1}",
        mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mMailboxId));
      internalClose(getAndSetDb(null));
      return Optional.absent();
    }
    Database previousDb = getAndSetDb(db);
    // The same connection as before already has its channels registered, so it is reused as is.
    if (db.equals(previousDb)) {
      return Optional.of(db);
    }
    // The old connection, null on the first pass, is closed before channels are registered on the
    // new one.
    internalClose(previousDb);
    try {
      registerChannels(db);
    } catch (SQLException e) {
      mEventRecorder.warn("88c35529-f71d-4ab4-a9cb-07ef76c34313", e, "Unable to start listening on " +
        "channels {1} on DBMS connection to {2}",
        mEventRecorder.newArgument("dbms channel", mChannels),
        mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mMailboxId));
      // Clearing the stored connection makes the next iteration treat any connection as new and
      // retry registration.
      internalClose(getAndSetDb(null));
      return Optional.absent();
    }
    return Optional.of(db);
  }

  private void registerChannels(Database db) throws SQLException {
    MessageBusNotificationApi api = db.getApi(MessageBusNotificationApi.class);
    for (String channel : mChannels) {
      api.startListeningOnChannel(channel);
    }
  }

  @Override
  public void close() {
    // The interrupt comes first so the loop stops. If run's finally also closes, getAndSetDb
    // returns null the second time, so a connection is never closed twice.
    interruptExecutingThread();
    internalClose(getAndSetDb(null));
  }

  private void interruptExecutingThread() {
    Thread executingThread = mExecutingThread.get();
    if (executingThread == null) {
      // When no run is active, close only logs this warning and still closes any stored
      // connection.
      mEventRecorder.warn("95778a72-3158-4259-b700-1ff7a03391b3", "No executing thread to interrupt",
        mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mMailboxId));
    } else {
      executingThread.interrupt();
      mEventRecorder.tag(InfoGranularity.minutia)
        .info("965b4a29-fc10-4401-9f2f-08ec9bfb2ed2", "Interrupted executing listener thread {1}",
          mEventRecorder.newArgument(InfrastructureDomain.threadName, executingThread.getName()));
    }
  }

  /**
   * Null is accepted because getAndSetDb returns null whenever no connection was stored.
   */
  private void internalClose(Database db) {
    if (db != null) {
      db.close();
    }
  }
}
