/*
 * Starts a PostgreSQL server once for the class, in a temporary folder, on a free local port with
 * trust authentication, and stops it and deletes the folder after all cases. Each case builds
 * Guice injectors from the core database modules, pointed at that server by bootstrap property
 * files that application writes into the same folder. The cases then check the results on the live
 * database: shared functions in the public schema; the message bus schema and the sending,
 * notification, reading and clean-up of messages; saved remote events kept per application; and
 * the DBMS upgrade check. The message bus cases share the one server, so newMessageBus drops and
 * recreates the schema and dropMessageBus removes it.
 */
package com.syrobex.core.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Resources;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.syrobex.common.utilities.lib.BootstrapDirectory;
import com.syrobex.common.utilities.lib.CommonStructures.AtlasVersion;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.CommandType;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.IdGenerator;
import com.syrobex.common.utilities.lib.LocalHost;
import com.syrobex.common.utilities.lib.MessageRegistry;
import com.syrobex.common.utilities.lib.MessageRegistryImpl;
import com.syrobex.common.utilities.lib.ProcessId;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.blackboard.lib.CoreBlackboardStructures.ApplicationTopic;
import com.syrobex.core.blackboard.lib.CoreBlackboardStructures.RemoteProcessedEvent;
import com.syrobex.core.blackboard.lib.CoreBlackboardStructures.Topic;
import com.syrobex.core.db.lib.Administrative;
import com.syrobex.core.db.lib.BaseDbAvailabilityModule;
import com.syrobex.core.db.lib.BaseDbModule;
import com.syrobex.core.db.lib.Database;
import com.syrobex.core.db.lib.DatabaseImplementationModuleBuilder;
import com.syrobex.core.db.lib.DatabaseModule;
import com.syrobex.core.db.lib.DatabaseProvider;
import com.syrobex.core.db.lib.DatabaseUpgradeHelper;
import com.syrobex.core.db.lib.DbConfigurationModule;
import com.syrobex.core.db.lib.DbStructures;
import com.syrobex.core.db.lib.PostgresSetSchemaContext.PostgresSetSchemaContextCreator;
import com.syrobex.core.db.lib.PublicDatabase;
import com.syrobex.core.db.lib.PublicDatabase.PublicDatabaseAdministration;
import com.syrobex.core.db.lib.PublicDatabaseAdministrationImpl;
import com.syrobex.core.db.lib.PublicDatabaseImpl;
import com.syrobex.core.db.lib.PublicDatabaseResourceModule;
import com.syrobex.core.db.lib.SharedDbmsOperationsCreator.SharedDbmsOperationsFactory;
import com.syrobex.core.db.lib.SharedFunctionCreatorModule;
import com.syrobex.core.db.lib.SimpleDbmsPropertiesProvider;
import com.syrobex.core.db.messaging.lib.BaseMessageBusModule;
import com.syrobex.core.db.messaging.lib.MessageBusAdministrationImpl;
import com.syrobex.core.db.messaging.lib.MessageBusApiImpl;
import com.syrobex.core.db.messaging.lib.MessageBusBlackboardApiImpl;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusAdministration;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusApi;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusBlackboardApi;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusNotification;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusNotificationApi;
import com.syrobex.core.db.messaging.lib.MessageBusDatabaseImpl;
import com.syrobex.core.db.messaging.lib.MessageBusDatabaseResourceModule;
import com.syrobex.core.db.messaging.lib.MessageBusNotificationApiImpl;
import com.syrobex.core.db.messaging.lib.MessageBusNotificationListener;
import com.syrobex.core.db.messaging.lib.ResultSetReaders.MessageReader;
import com.syrobex.core.directory.lib.BaseApplicationConfigurationModule;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.ConfigurationBootstrap;
import com.syrobex.core.directory.lib.ConfigurationBootstrapModule;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.ApplicationDomain;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseApplicationConfiguration;
import com.syrobex.core.directory.lib.CoreHelpersModule;
import com.syrobex.core.eventrecording.lib.BaseEventRecorderModule;
import com.syrobex.core.eventrecording.lib.EventRecordingToolsModule;
import com.syrobex.core.eventrecording.lib.PrintEverythingLogEventPolicyModule;
import com.syrobex.core.filesystem.lib.FilesystemAvailabilityModule;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.time.Clock;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The database jobs of the core library on a PostgreSQL server that the test starts in a folder of
 * its own and ends: the shared functions, the message bus and the DBMS upgrade check.
 */
class CoreDatabaseModulesTest {

    /**
     * The application id given to the bound application configuration, and the source and
     * destination of every message sent here.
     */
    private static final UUID APPLICATION = UUID.fromString("6a1c1f38-5a2d-4a0e-9a47-3d8f2b1c0e55");
    /**
     * A second application on the same topic, whose saved remote event must survive the delete
     * made for APPLICATION.
     */
    private static final UUID OTHER_APPLICATION = UUID.fromString("88888888-8888-8888-8888-888888888888");
    /**
     * Serves both as the directory peer's host id and as the filesystem's id in the host
     * bootstrap.
     */
    private static final UUID HOST = UUID.fromString("22222222-2222-2222-2222-222222222222");
    /**
     * The DBMS id named in the bootstrap; every shared-function creator and every database lookup
     * here is keyed by it.
     */
    private static final UUID DBMS = UUID.fromString("55555555-5555-5555-5555-555555555555");
    /**
     * Decides once per run whether server commands go through runuser and whether the folder is
     * handed to the postgres user.
     */
    private static final boolean ROOT = "root".equals(System.getProperty("user.name"));

    /**
     * Set by startPostgres and read by stopPostgres, application and the upgrade case: the
     * server's folder, its binary folder and its port.
     */
    private static Path sFolder;
    private static File sBin;
    private static int sPort;

    /**
     * Runs the command, as the postgres user when this is root's process, which PostgreSQL refuses.
     */
    private static void run(String... command) throws IOException, InterruptedException {
        // With ROOT, runuser -u postgres -- comes before the command; otherwise the arguments run
        // unchanged.
        List<String> full = ROOT ? ImmutableList.<String>builder().add("runuser", "-u", "postgres", "--")
                .add(command).build() : ImmutableList.copyOf(command);
        Process process = new ProcessBuilder(full).redirectErrorStream(true).start();
        // The merged output is read to its end before waitFor, so a process writing a lot cannot
        // block on a full pipe; it goes into the exception on a nonzero exit.
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException(full + " failed: " + output);
        }
    }

    private static File findBin() throws IOException {
        // Any PATH folder with an executable initdb is used first; otherwise the first listed
        // version folder under /usr/lib/postgresql whose bin holds one, or an IOException if none
        // does.
        for (String folder : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(folder, "initdb").canExecute()) {
                return new File(folder);
            }
        }
        try (Stream<Path> versions = Files.list(new File("/usr/lib/postgresql").toPath())) {
            return versions.map(version -> version.resolve("bin").toFile())
                    .filter(bin -> new File(bin, "initdb").canExecute()).findFirst()
                    .orElseThrow(() -> new IOException("No PostgreSQL server installed (initdb)"));
        }
    }

    @BeforeAll
    static void startPostgres() throws Exception {
        sBin = findBin();
        sFolder = Files.createTempDirectory("pg");
        if (ROOT) {
            // The folder is created by this root process, and initdb and the server, running as
            // postgres, have to write in it.
            new ProcessBuilder("chown", "postgres", sFolder.toString()).start().waitFor();
        }
        // Binding port 0 lets the system choose a free port; the socket is closed at once so the
        // server can listen there.
        try (ServerSocket socket = new ServerSocket(0)) {
            sPort = socket.getLocalPort();
        }
        String data = sFolder.resolve("data").toString();
        // The postgres superuser with trust authentication lets the bootstrap's user connect
        // whatever password it sends.
        run(new File(sBin, "initdb").getPath(), "-D", data, "-U", "postgres", "--auth=trust");
        // -w returns only once the server accepts connections; -k puts its Unix socket in the test
        // folder, and listen_addresses limits TCP to localhost.
        run(new File(sBin, "pg_ctl").getPath(), "-D", data, "-w", "-l", sFolder.resolve("log").toString(),
                "-o", "-p " + sPort + " -k " + sFolder + " -c listen_addresses=localhost", "start");
    }

    @AfterAll
    static void stopPostgres() throws Exception {
        // Fast mode ends open sessions, such as a connection a case left open, instead of waiting
        // for them to close.
        run(new File(sBin, "pg_ctl").getPath(), "-D", sFolder.resolve("data").toString(), "-m", "fast", "stop");
        // The folder holds the data, log, bootstrap and libexec gathered by all cases, and is
        // removed with everything in it.
        new ProcessBuilder("rm", "-rf", sFolder.toString()).start().waitFor();
    }

    /**
     * The bootstrap of a host whose directory DBMS is the test's server, on a filesystem mounted
     * at the test's folder, and what the application provides.
     */
    private static Module application(String dbmsVersion) throws IOException {
        // Both files are rewritten on every call, so each injector reads the dbmsVersion it was
        // built for.
        Path bootstrap = Files.createDirectories(sFolder.resolve("bootstrap"));
        Files.write(bootstrap.resolve("atlas-bootstrap.properties"), ImmutableList.of(
                "atlas_id.uuid=44444444-4444-4444-4444-444444444444",
                "directory_peers.peer.0.host_id.uuid=" + HOST,
                "directory_peers.peer.0.hostname=localhost"));
        // The host file, named after HOST, places the DBMS's data folder on the filesystem mounted
        // at the test folder and gives the connection: localhost, the chosen port, database and
        // user postgres.
        Files.write(bootstrap.resolve(HOST + ".bootstrap"), ImmutableList.of(
                "filesystem_configuration.base_filesystem_config.filesystem.uuid=" + HOST,
                "filesystem_configuration.base_filesystem_config.mount_point=" + sFolder,
                "dbms_configuration.base_dbms_config.dbms.uuid=" + DBMS,
                "dbms_configuration.base_dbms_config.filesystem.uuid=" + HOST,
                "dbms_configuration.base_dbms_config.directory=data",
                "dbms_configuration.data_source.data_source_factory=com.syrobex.core.db.lib.PostgresqlDataSourceFactory",
                "dbms_configuration.data_source.server_name=localhost",
                "dbms_configuration.data_source.port=" + sPort,
                "dbms_configuration.data_source.database_name=postgres",
                "dbms_configuration.data_source.user=postgres",
                "dbms_configuration.data_source.password=unused",
                "dbms_configuration.data_source.dbms_version=" + dbmsVersion));
        // Binds what the application supplies itself: a fixed process id and host name, the label
        // 1.0, the UTC clock, the DbStructures message registry, the configuration with
        // APPLICATION, and the bootstrap folder written above.
        return new AbstractModule() {
            @Override
            protected void configure() {
                bind(IdGenerator.class);
                bind(Protobufs.class);
                bindConstant().annotatedWith(ProcessId.class).to(4242);
                bindConstant().annotatedWith(LocalHost.class).to("localhost");
                bind(AtlasVersion.class).annotatedWith(ThisApplication.class)
                        .toInstance(AtlasVersion.newBuilder().setLabel("1.0").build());
                bind(Clock.class).toInstance(Clock.systemUTC());
                bind(MessageRegistry.class).annotatedWith(ThisApplication.class)
                        .toInstance(new MessageRegistryImpl(DbStructures.getDescriptor()));
                bind(BaseApplicationConfiguration.class).annotatedWith(ThisApplication.class)
                        .toInstance(BaseApplicationConfiguration.newBuilder().setApplication(APPLICATION)
                                .setDomain(ApplicationDomain.Atlas).setClassName(CoreDatabaseModulesTest.class.getName())
                                .build());
                bind(File.class).annotatedWith(BootstrapDirectory.class).toInstance(bootstrap.toFile());
            }
        };
    }

    /**
     * The database modules as an application joins them: the base modules first, then the
     * databases that it binds with the builder that they give.
     */
    private static Injector newInjector() throws IOException {
        // With no topic bound, this injector serves the cases that use no blackboard.
        return newInjector(com.google.common.base.Optional.absent());
    }

    /**
     * The topic, absent or present, is bound under ThisApplication, so two injectors built with
     * different topics act as different applications on one DBMS.
     */
    private static Injector newInjector(com.google.common.base.Optional<ApplicationTopic> topic) throws IOException {
        // The base injector must exist first, because the databases module is built from the
        // DatabaseImplementationModuleBuilder it provides; version 15 goes into its bootstrap.
        Injector base = Guice.createInjector(new BaseDbModule(), new BaseDbAvailabilityModule(),
                new FilesystemAvailabilityModule(), new ConfigurationBootstrapModule(), new CoreHelpersModule(),
                new BaseApplicationConfigurationModule(), new BaseEventRecorderModule(), new EventRecordingToolsModule(),
                new PrintEverythingLogEventPolicyModule(), application("15"));
        // Each bindDb names a database and its implementation with default properties, and the
        // bind calls after it attach that database's API interfaces.
        Module databases = base.getInstance(DatabaseImplementationModuleBuilder.class)
                .bindDb(PublicDatabase.class, PublicDatabaseImpl.class).withDefaultProperties()
                .bind(PublicDatabaseAdministration.class, PublicDatabaseAdministrationImpl.class)
                .bindDb(MessageBusDatabase.class, MessageBusDatabaseImpl.class).withDefaultProperties()
                .bind(MessageBusApi.class, MessageBusApiImpl.class)
                .bind(MessageBusNotificationApi.class, MessageBusNotificationApiImpl.class)
                .bind(MessageBusAdministration.class, MessageBusAdministrationImpl.class)
                .bind(MessageBusBlackboardApi.class, MessageBusBlackboardApiImpl.class).build();
        // The child injector keeps every base binding and adds the databases, the shared-function
        // creator, the resource modules and the message bus.
        return base.createChildInjector(DatabaseModule.asModule(SimpleDbmsPropertiesProvider.class, databases),
                new SharedFunctionCreatorModule(), new PublicDatabaseResourceModule(),
                new MessageBusDatabaseResourceModule(), new BaseMessageBusModule(), new AbstractModule() {
                    @Override
                    protected void configure() {
                        // What the application listens to, and with which database.
                        bind(new TypeLiteral<Set<String>>() {}).annotatedWith(MessageBusNotificationListener.NotificationChannels.class)
                                .toInstance(ImmutableSet.of(MessageBusDatabase.RECEIVER_NOTIFICATION_CHANNEL));
                        bind(new TypeLiteral<Class<? extends Database>>() {})
                                .annotatedWith(MessageBusNotificationListener.NotificationDatabase.class)
                                .toInstance(MessageBusDatabase.class);
                        // Binding the topic under ThisApplication gives the blackboard API the
                        // application and topic it works for.
                        bind(new TypeLiteral<com.google.common.base.Optional<ApplicationTopic>>() {})
                                .annotatedWith(ThisApplication.class).toInstance(topic);
                    }
                });
    }

    @Test
    void sharedFunctionsAreCreatedInThePublicSchema() throws Exception {
        Injector injector = newInjector();

        // The shared functions are created before the database is opened, since the first
        // assertion looks for one of them.
        injector.getInstance(SharedDbmsOperationsFactory.class).newCreator(DBMS).createSharedFunctions();

        // getUnmanaged with Administrative returns a database that the case closes itself, in the
        // finally below.
        PublicDatabase database = injector.getInstance(DatabaseProvider.class)
                .getUnmanaged(PublicDatabase.class, Administrative.class, DBMS);
        try {
            PublicDatabaseAdministration administration = database.getApi(PublicDatabaseAdministration.class);
            assertTrue(administration.isFunctionPresent("drop_index_no_warning", "public"));
            // pg_class_oid_index is a catalog index every PostgreSQL server has, so the valid case
            // needs no setup; no_such_index checks the missing case.
            assertTrue(administration.indexExistsAndIsValid("pg_class_oid_index", "pg_catalog"));
            assertFalse(administration.indexExistsAndIsValid("no_such_index", "public"));
        } finally {
            database.close();
        }
    }

    @Test
    void messageBusCreatesItsSchemaAndDeliversAMessageLocally() throws Exception {
        Injector injector = newInjector();
        // The schemas of a DBMS stand on its shared functions.
        injector.getInstance(SharedDbmsOperationsFactory.class).newCreator(DBMS).createSharedFunctions();
        // The database is opened with a connection state built for the message bus schema alone.
        MessageBusDatabase database = injector.getInstance(DatabaseProvider.class)
                .getUnmanaged(MessageBusDatabase.class, Administrative.class, DBMS)
                .setConnectionState(injector.getInstance(PostgresSetSchemaContextCreator.class)
                        .create(ImmutableList.of(MessageBusDatabase.SCHEMA_MESSAGE_BUS)));
        try {
            MessageBusAdministration administration = database.getApi(MessageBusAdministration.class);
            // The initial schema and the end of its migration are committed in one transaction
            // named create_message_bus, after which the version reads 1.0 and counts as upgraded.
            administration.beginTransaction("create_message_bus");
            administration.createInitialSchema(DBMS, "postgres");
            administration.endInitialMigration();
            administration.commit();
            assertEquals("1.0", administration.getCurrentVersion().getVersion().toString());
            assertTrue(administration.isSchemaVersionUpgraded(MessageBusDatabase.SCHEMA_MESSAGE_BUS,
                    administration.getCurrentVersion().getVersion()));

            BlockingQueue<MessageBusNotification> notifications = new LinkedBlockingQueue<>();
            // The factory binds the listener to the DBMS, and its callback adds each notification
            // it receives to the queue polled below.
            MessageBusNotificationListener listener = injector
                    .getInstance(MessageBusNotificationListener.MessageBusNotificationListenerFactory.class)
                    .create(DBMS, received -> notifications.addAll(received.values()));
            // The listener runs on its own thread; close in the inner finally ends it, and the
            // join waits up to ten seconds for it.
            Thread listening = new Thread(listener);
            listening.start();
            try {
                ServiceAtApplication echo = new ServiceAtApplication("Echo", APPLICATION);
                MessageBusApi bus = database.getApi(MessageBusApi.class);
                // The listener listens once its connection is open; messages are sent until it hears one.
                MessageBusNotification notification = null;
                // At most 20 sends, each followed by a 500 ms poll, so the listener has about ten
                // seconds to start hearing.
                for (int attempt = 0; attempt < 20 && notification == null; attempt++) {
                    bus.beginTransaction("send");
                    // Wire id 3 and the payload 1, 2, 3 mark the message read back below; source,
                    // destination and the Echo service all lie on APPLICATION.
                    bus.newMessageSender(CommandMetadata.newBuilder(1, 0).setProtocolWireId(7).setCommandWireId(3)
                            .setRequest(RequestInfo.newBuilder().setCommand(UUID.randomUUID())
                                    .setSourceApplication(APPLICATION).setDestinationApplication(APPLICATION)
                                    .setDestinationService("Echo").setType(CommandType.values()[0]))
                            .build(), new byte[] { 1, 2, 3 });
                    // sendLocally delivers to the service and notifyMessageReceived raises the
                    // notification the listener waits on; both take effect in the same commit.
                    bus.sendLocally(echo);
                    bus.notifyMessageReceived(echo);
                    bus.commit();
                    notification = notifications.poll(500, TimeUnit.MILLISECONDS);
                }
                assertNotNull(notification);
                assertEquals(MessageBusDatabase.RECEIVER_NOTIFICATION_CHANNEL, notification.getNotificationName());

                bus.beginTransaction("read");
                // Several attempts may each have sent a message, but every one carries wire id 3
                // and the service Echo, so the checks hold whichever is oldest.
                MessageReader message = bus.getOldestUnreadMessage(echo);
                assertEquals("Echo", message.getDestinationServiceName());
                assertEquals(3, message.getCommandWireId());
                assertTrue(bus.markReceivedMessageAsRead(message.getId()));
                bus.commit();
            } finally {
                listener.close();
                listening.join(10000);
            }
        } finally {
            database.close();
        }
    }

    private static MessageBusDatabase openMessageBus(Injector injector) throws Exception {
        // Opens the message bus as the notification case does, creating nothing; newMessageBus and
        // the blackboard case both use it.
        return injector.getInstance(DatabaseProvider.class)
                .getUnmanaged(MessageBusDatabase.class, Administrative.class, DBMS)
                .setConnectionState(injector.getInstance(PostgresSetSchemaContextCreator.class)
                        .create(ImmutableList.of(MessageBusDatabase.SCHEMA_MESSAGE_BUS)));
    }

    /**
     * The message bus schema made anew, as another case may have made it already; dropMessageBus
     * removes it again.
     */
    private static MessageBusDatabase newMessageBus(Injector injector) throws Exception {
        injector.getInstance(SharedDbmsOperationsFactory.class).newCreator(DBMS).createSharedFunctions();
        MessageBusDatabase database = openMessageBus(injector);
        MessageBusAdministration administration = database.getApi(MessageBusAdministration.class);
        administration.beginTransaction("create_message_bus");
        // Dropping with CASCADE first lets creation start from an empty state whether or not an
        // earlier case left the schema.
        administration.executeUpdateScript("DROP SCHEMA IF EXISTS message_bus CASCADE");
        administration.createInitialSchema(DBMS, "postgres");
        administration.endInitialMigration();
        administration.commit();
        return database;
    }

    private static void dropMessageBus(MessageBusDatabase database) throws Exception {
        MessageBusAdministration administration = database.getApi(MessageBusAdministration.class);
        administration.beginTransaction("drop_message_bus");
        // IF EXISTS keeps the drop from failing when the schema is already gone.
        administration.executeUpdateScript("DROP SCHEMA IF EXISTS message_bus CASCADE");
        administration.commit();
    }

    @Test
    void cleanUpKeepsALocallySentMessageUntilItIsRead() throws Exception {
        MessageBusDatabase database = newMessageBus(newInjector());
        try {
            ServiceAtApplication echo = new ServiceAtApplication("Echo", APPLICATION);
            MessageBusApi bus = database.getApi(MessageBusApi.class);
            bus.beginTransaction("send");
            bus.newMessageSender(CommandMetadata.newBuilder(1, 0).setProtocolWireId(7).setCommandWireId(3)
                    .setRequest(RequestInfo.newBuilder().setCommand(UUID.randomUUID())
                            .setSourceApplication(APPLICATION).setDestinationApplication(APPLICATION)
                            .setDestinationService("Echo").setType(CommandType.values()[0]))
                    .build(), new byte[] { 1, 2, 3 });
            bus.sendLocally(echo);
            bus.commit();

            // Sent and so acked, but not read yet: the clean-up may not remove it.
            bus.beginTransaction("clean up");
            // Zero rows deleted shows that a sent message which no one has read stays in place.
            assertEquals(0, bus.deleteAckedAndReadMessages());
            bus.commit();

            bus.beginTransaction("read");
            MessageReader message = bus.getOldestUnreadMessage(echo);
            assertEquals(3, message.getCommandWireId());
            assertTrue(bus.markReceivedMessageAsRead(message.getId()));
            // Once marked read in the same transaction, the single message is removed, so exactly
            // one row is deleted.
            assertEquals(1, bus.deleteAckedAndReadMessages());
            bus.commit();
        } finally {
            dropMessageBus(database);
            database.close();
        }
    }

    @Test
    void pollingForTheOldestUnreadMessageReleasesTheResultOfThePreviousPoll() throws Exception {
        MessageBusDatabase database = newMessageBus(newInjector());
        try {
            ServiceAtApplication echo = new ServiceAtApplication("Echo", APPLICATION);
            MessageBusApi bus = database.getApi(MessageBusApi.class);
            bus.beginTransaction("send");
            // Two messages go in one commit, so the second poll still has one to return after the
            // first is marked read.
            for (int message = 0; message < 2; message++) {
                bus.newMessageSender(CommandMetadata.newBuilder(1, 0).setProtocolWireId(7).setCommandWireId(3)
                        .setRequest(RequestInfo.newBuilder().setCommand(UUID.randomUUID())
                                .setSourceApplication(APPLICATION).setDestinationApplication(APPLICATION)
                                .setDestinationService("Echo").setType(CommandType.values()[0]))
                        .build(), new byte[] { 1, 2, 3 });
            }
            bus.sendLocally(echo);
            bus.commit();

            bus.beginTransaction("read");
            MessageReader first = bus.getOldestUnreadMessage(echo);
            assertTrue(bus.markReceivedMessageAsRead(first.getId()));
            MessageReader second = bus.getOldestUnreadMessage(echo);
            assertTrue(bus.markReceivedMessageAsRead(second.getId()));
            // The first poll's statement and result are no longer held open on the connection.
            assertThrows(SQLException.class, first::getMetaData);
            bus.commit();
        } finally {
            dropMessageBus(database);
            database.close();
        }
    }

    @Test
    void deletingTheSavedRemoteEventOfOneApplicationKeepsThoseOfTheOthers() throws Exception {
        // One topic shared by both applications, so only the application id keeps their saved
        // events apart.
        Topic topic = Topic.newBuilder().setTopic(UUID.fromString("77777777-7777-7777-7777-777777777777")).build();
        MessageBusDatabase database = newMessageBus(newInjector(com.google.common.base.Optional.of(
                ApplicationTopic.newBuilder().setApplication(APPLICATION).setTopic(topic).build())));
        // other opens the schema that newMessageBus just created, without recreating it, through
        // an injector bound to OTHER_APPLICATION.
        MessageBusDatabase other = openMessageBus(newInjector(com.google.common.base.Optional.of(
                ApplicationTopic.newBuilder().setApplication(OTHER_APPLICATION).setTopic(topic).build())));
        try {
            MessageBusBlackboardApi blackboard = database.getApi(MessageBusBlackboardApi.class);
            MessageBusBlackboardApi otherBlackboard = other.getApi(MessageBusBlackboardApi.class);
            otherBlackboard.beginTransaction("save");
            // Both applications save the same default event, so the only difference between the
            // two rows is the application each blackboard is bound to.
            otherBlackboard.insertSavedRemoteProcessedEvent(RemoteProcessedEvent.getDefaultInstance());
            otherBlackboard.commit();
            blackboard.beginTransaction("save and delete");
            blackboard.insertSavedRemoteProcessedEvent(RemoteProcessedEvent.getDefaultInstance());
            blackboard.deleteSavedRemoteProcessedEvent(RemoteProcessedEvent.getDefaultInstance());
            blackboard.commit();

            otherBlackboard.beginTransaction("read");
            // The other application's event is still present after APPLICATION's delete, while
            // APPLICATION's own is gone.
            assertTrue(otherBlackboard.getSavedRemoteProcessedEvent().isPresent());
            otherBlackboard.commit();
            blackboard.beginTransaction("read");
            assertFalse(blackboard.getSavedRemoteProcessedEvent().isPresent());
            blackboard.commit();
        } finally {
            // other is closed first, then the shared schema is dropped through the database that
            // created it.
            other.close();
            dropMessageBus(database);
            database.close();
        }
    }

    @Test
    void upgradeCheckReadsTheRunningVersionWithItsLibexecScript() throws Exception {
        // The installation's libexec folder, holding the library's script.
        Path libexec = Files.createDirectories(sFolder.resolve("libexec"));
        Path script = libexec.resolve("atlasPgVersion");
        // The script is copied from the test classpath resources into the libexec folder.
        Files.write(script, Resources.toByteArray(Resources.getResource("libexec/atlasPgVersion")));
        // Passing false for ownerOnly makes the script and its folder executable for all users,
        // not only the owner; the && fails the assertion if either call fails.
        assertTrue(script.toFile().setExecutable(true, false) && libexec.toFile().setExecutable(true, false));
        // PG_VERSION in a PostgreSQL data folder holds the server's major version; trimmed, it
        // becomes the bootstrap's dbms_version.
        String running = new String(Files.readAllBytes(sFolder.resolve("data").resolve("PG_VERSION"))).trim();
        // The property points the upgrade helper at the copied script; the finally clears it so no
        // later case inherits it.
        System.setProperty("atlas.libexec.folder", libexec.toString());
        try {
            // This injector uses DbConfigurationModule in place of the database modules, with a
            // bootstrap that states the running version.
            Injector injector = Guice.createInjector(new DbConfigurationModule(), new FilesystemAvailabilityModule(),
                    new ConfigurationBootstrapModule(), new CoreHelpersModule(), new BaseEventRecorderModule(),
                    new EventRecordingToolsModule(), new PrintEverythingLogEventPolicyModule(), application(running));
            // The DBMS configuration is taken from the bootstrap that application just wrote.
            DbStructures.DbmsConfiguration dbms = injector
                    .getInstance(Key.get(ConfigurationBootstrap.class, ThisApplication.class)).getDbmsConfiguration();
            DatabaseUpgradeHelper upgrade = injector.getInstance(DatabaseUpgradeHelper.class);

            // The DBMS does not count as upgraded yet, so the check returns false before
            // upgradeDbms runs.
            assertFalse(upgrade.isAlreadyUpgraded(dbms));
            // The data directory is at the configured version, so nothing is to upgrade; a version
            // that the script could not read would fail here.
            upgrade.upgradeDbms(dbms);
        } finally {
            System.clearProperty("atlas.libexec.folder");
        }
    }
}
