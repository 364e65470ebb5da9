/*
 * Runs each job of the core library end to end by building Guice injectors from its modules
 * together with the bindings an application supplies, then checking an outcome a caller can
 * observe. The shared pieces are application(), which gives the identity bindings, and
 * writeBootstrap(), whose property files in the JUnit temporary folder bootstrapFolder() binds as
 * the BootstrapDirectory. Each test builds its own injector and checks one result: a log file,
 * bootstrap values, parsed script output, served metrics or HTTP replies, an RPC round trip over
 * loopback, state machine behaviour, a Quartz job, or rendered PDF pages. Nested handler classes
 * write into static queues, lists, a counter or a latch, and the test thread reads those back.
 * System properties are set before the injector that needs them is built, and cleared in finally
 * blocks.
 */
package com.syrobex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.LoggerContext;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.inject.AbstractModule;
import com.google.inject.BindingAnnotation;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.util.Modules;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.BootstrapDirectory;
import com.syrobex.common.utilities.lib.CommonStructures.AtlasVersion;
import com.syrobex.common.utilities.lib.CommonStructures.PortConfiguration;
import com.syrobex.common.utilities.lib.CommonStructures.TogglablePortConfiguration;
import com.syrobex.common.utilities.lib.IdGenerator;
import com.syrobex.common.utilities.lib.LocalHost;
import com.syrobex.common.utilities.lib.MasterDirectoryService;
import com.syrobex.common.utilities.lib.MessageRegistry;
import com.syrobex.common.utilities.lib.MessageRegistryImpl;
import com.syrobex.common.utilities.lib.ProcessId;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.Protocol;
import com.syrobex.common.utilities.lib.ProtocolName;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.common.utilities.lib.ThisApplicationName;
import com.syrobex.core.db.lib.DbStructures;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.ConfigurationBootstrap;
import com.syrobex.core.directory.lib.ConfigurationBootstrapModule;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseApplicationConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FSToolStatus;
import com.syrobex.core.directory.lib.CoreHelpersModule;
import com.syrobex.core.documentconversion.lib.DocumentConversionResult;
import com.syrobex.core.documentconversion.lib.DocumentConverterHelper;
import com.syrobex.core.documentconversion.lib.DocumentConverterHelperImpl;
import com.syrobex.core.documentconversion.lib.JPodRendererDocumentConverter;
import com.syrobex.core.documentconversion.lib.JPodRendererPdfConverterImpl;
import com.syrobex.core.documentconversion.lib.MediaType;
import com.syrobex.core.documentconversion.lib.PdfConverter;
import com.syrobex.core.eventrecording.lib.BaseEventRecorderModule;
import com.syrobex.core.eventrecording.lib.EventRecordingToolsModule;
import com.syrobex.core.eventrecording.lib.PrintEverythingLogEventPolicyModule;
import com.syrobex.core.eventrecording.lib.ProductionEventRecorderModule;
import com.syrobex.core.filesystem.lib.FilesystemTool;
import com.syrobex.core.filesystem.lib.FilesystemToolModule;
import com.syrobex.core.ipc.lib.AcceptorName;
import com.syrobex.core.ipc.lib.AnnotatedChannelGroup;
import com.syrobex.core.ipc.lib.ApplicationDiagnosticsProtocol1;
import com.syrobex.core.ipc.lib.AtlasChannelInboundHandler;
import com.syrobex.core.ipc.lib.BaseAbstractVerticle;
import com.syrobex.core.ipc.lib.BaseIpcModule;
import com.syrobex.core.ipc.lib.BossEventLoop;
import com.syrobex.core.ipc.lib.ChannelOptions;
import com.syrobex.core.ipc.lib.ChannelPropertiesConverter;
import com.syrobex.core.ipc.lib.DefaultAcceptorChannelGroup;
import com.syrobex.core.ipc.lib.DefaultExecutorService;
import com.syrobex.core.ipc.lib.InvocationReceivedHandler;
import com.syrobex.core.ipc.lib.IpcConnector;
import com.syrobex.core.ipc.lib.IpcConnectorImpl;
import com.syrobex.core.ipc.lib.IpcException;
import com.syrobex.core.ipc.lib.IpcStructures.ApplicationDiagnosticsRequest;
import com.syrobex.core.ipc.lib.IpcStructures.ApplicationDiagnosticsResponse;
import com.syrobex.core.ipc.lib.IpcStructures.ServerSocketChannelProperties;
import com.syrobex.core.ipc.lib.IpcStructures.SocketChannelProperties;
import com.syrobex.core.ipc.lib.IpcStructures;
import com.syrobex.core.ipc.lib.MainChannelGroup;
import com.syrobex.core.ipc.lib.PortBindingHelper.PortBindingHelperFactory;
import com.syrobex.core.ipc.lib.RemoteCommandTimeoutProvider;
import com.syrobex.core.ipc.lib.Request;
import com.syrobex.core.ipc.lib.RpcCommandHandler;
import com.syrobex.core.ipc.lib.RpcInvocationHandler;
import com.syrobex.core.ipc.lib.RpcInvocationHandlerFactory;
import com.syrobex.core.ipc.lib.RpcInvocationHandlerImpl;
import com.syrobex.core.ipc.lib.RpcServerModuleBuilder;
import com.syrobex.core.ipc.lib.ServerBootstrapProvider.AcceptorOptions;
import com.syrobex.core.ipc.lib.ServerBootstrapProvider.BindingHandler;
import com.syrobex.core.ipc.lib.ServerBootstrapProvider;
import com.syrobex.core.ipc.lib.ServiceApi;
import com.syrobex.core.ipc.lib.ServiceApiHelper;
import com.syrobex.core.ipc.lib.ServiceApiRegistry;
import com.syrobex.core.ipc.lib.ServiceApiRegistryBuilder;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;
import com.syrobex.core.ipc.lib.SimpleAcceptorChannelInitializer;
import com.syrobex.core.ipc.lib.SimpleConnectorChannelInitializer;
import com.syrobex.core.ipc.lib.SocketAcceptor;
import com.syrobex.core.ipc.lib.SocketAcceptorImpl;
import com.syrobex.core.ipc.lib.VerticleApi;
import com.syrobex.core.ipc.lib.VerticleDeploymentHelper;
import com.syrobex.core.ipc.lib.VerticleDeploymentHelperBuilder;
import com.syrobex.core.ipc.lib.VerticlesModule;
import com.syrobex.core.ipc.lib.WorkerEventLoop;
import com.syrobex.core.metrics.lib.CoreMetricsHelper;
import com.syrobex.core.metrics.lib.SimpleHttpMetricsAcceptor;
import com.syrobex.core.metrics.lib.SimplePrometheusIntegrationModule;
import com.syrobex.core.scheduling.lib.BaseSchedulingModule;
import com.syrobex.core.scheduling.lib.JobSubmitter;
import com.syrobex.core.scheduling.lib.QuartzJobBinder;
import com.syrobex.core.scheduling.lib.SchedulerModuleBuilder;
import com.syrobex.core.statemachine.lib.AbstractStateMachine;
import com.syrobex.core.statemachine.lib.EventStatus;
import com.syrobex.core.statemachine.lib.InitialState;
import com.syrobex.core.statemachine.lib.ReturnStatus;
import com.syrobex.core.statemachine.lib.State;
import com.syrobex.core.statemachine.lib.StateEntryHandler;
import com.syrobex.core.statemachine.lib.StateEventHandler;
import com.syrobex.core.statemachine.lib.StateMachineBuildingException;
import com.syrobex.core.statemachine.lib.States;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.IdleStateHandler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpMethod;
import io.vertx.ext.web.RoutingContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * The core library's jobs, each through the modules that a caller joins, with what an application
 * provides.
 */
class CoreModulesTest {

    /**
     * The application's own id, bound under ThisApplication. The log test expects a folder named
     * "demo-" followed by this id, and the RPC test addresses both services at it.
     */
    private static final UUID APPLICATION = UUID.fromString("6a1c1f38-5a2d-4a0e-9a47-3d8f2b1c0e55");
    /**
     * The host's id, used both as the name of the host bootstrap file and as peer 0's host id. The
     * metrics test expects it back as the atlas_host_id label.
     */
    private static final UUID HOST = UUID.fromString("22222222-2222-2222-2222-222222222222");
    /**
     * Serves as both the master directory id and peer 0's application id, so the configuration
     * test can read it back from the MasterDirectoryService binding.
     */
    private static final UUID DIRECTORY = UUID.fromString("11111111-1111-1111-1111-111111111111");

    /**
     * JUnit gives each test a fresh directory here and removes it afterwards. It holds the
     * bootstrap folder, the log folder and the libexec folder.
     */
    @TempDir
    Path mDir;

    /**
     * What an application provides: its id, name, version, process, host and message registry.
     */
    static Module application() {
        // Each call returns a new module, so several injectors in one test (as in the RPC test)
        // can each install their own copy without sharing instances.
        return new AbstractModule() {
            @Override
            protected void configure() {
                bind(IdGenerator.class);
                bind(Protobufs.class);
                // bindConstant lets Guice convert these values to the type declared at each
                // injection point annotated with ProcessId or LocalHost.
                bindConstant().annotatedWith(ProcessId.class).to(4242);
                bindConstant().annotatedWith(LocalHost.class).to("localhost");
                bind(AtlasVersion.class).annotatedWith(ThisApplication.class)
                        .toInstance(AtlasVersion.newBuilder().setLabel("1.0").build());
                bind(UUID.class).annotatedWith(ThisApplication.class).toInstance(APPLICATION);
                bindConstant().annotatedWith(ThisApplicationName.class).to("demo");
                // Real UTC time, so time-based output in these tests is not fixed.
                bind(Clock.class).toInstance(Clock.systemUTC());
                // The registry is built from the protobuf file descriptors of the db and IPC
                // structures, which cover the diagnostics request and response messages used over
                // RPC.
                bind(MessageRegistry.class).annotatedWith(ThisApplication.class)
                        .toInstance(new MessageRegistryImpl(DbStructures.getDescriptor(), IpcStructures.getDescriptor()));
            }
        };
    }

    /**
     * Returns an array so callers can pass it straight to Guice.createInjector varargs or to
     * Modules.combine. The state machine trace test captures System.err while using these modules
     * and expects the transition text there.
     */
    private static Module[] recordingOnStandardError() {
        return new Module[] { new BaseEventRecorderModule(), new EventRecordingToolsModule(),
                new PrintEverythingLogEventPolicyModule(), application() };
    }

    /**
     * The bootstrap folder of a host with one directory peer, as an Atlas installs it.
     */
    private File writeBootstrap() throws IOException {
        // createDirectories does not fail if the folder already exists, so calling
        // bootstrapFolder() more than once in a test rewrites the same two files.
        Path folder = Files.createDirectories(mDir.resolve("bootstrap"));
        // Keys are flat and dotted, with numbered peer entries ("peer.0"). There is one peer, at
        // localhost:7001, whose application id equals the master directory id. atlas_label is what
        // the metrics test expects as the pacs label.
        Files.write(folder.resolve("atlas-bootstrap.properties"), ImmutableList.of(
                "atlas_id.uuid=44444444-4444-4444-4444-444444444444",
                "atlas_label=demo atlas",
                "directory_peers.master_directory_id.uuid=" + DIRECTORY,
                "directory_peers.peer.0.host_id.uuid=" + HOST,
                "directory_peers.peer.0.hostname=localhost",
                "directory_peers.peer.0.application_id.uuid=" + DIRECTORY,
                "directory_peers.peer.0.port=7001"));
        // The host file is named HOST plus ".bootstrap". The configuration test reads
        // dbms_user_name back as "postgres".
        Files.write(folder.resolve(HOST + ".bootstrap"), ImmutableList.of(
                "user_info.dbms_user_name=postgres",
                "monitoring_configuration.configuration_path=" + mDir.resolve("monitoring"),
                "monitoring_configuration.host_label=host-a"));
        return folder.toFile();
    }

    private Module bootstrapFolder() throws IOException {
        // The files are written when this method runs, before any injector exists, which is why
        // the method itself declares IOException.
        final File folder = writeBootstrap();
        return new AbstractModule() {
            @Override
            protected void configure() {
                bind(File.class).annotatedWith(BootstrapDirectory.class).toInstance(folder);
            }
        };
    }

    @Test
    void eventLogIsWrittenToTheApplicationsFileInTheLogFolder() throws Exception {
        // Set before the injector is built so the production recorder writes under mDir. It is
        // cleared in finally so later tests do not inherit it.
        System.setProperty("atlas.log.folder", mDir.toString());
        try {
            Injector injector = Guice.createInjector(new ProductionEventRecorderModule(),
                    new EventRecordingToolsModule(), new PrintEverythingLogEventPolicyModule(), application());
            EventRecorder recorder = injector.getInstance(EventRecorderFactory.class)
                    .newEventRecorder(CoreModulesTest.class);
            // The assertion looks for the literal template text "Study {1} was stored" and the
            // argument value "A-1234", so the log line keeps the template and carries the named
            // argument beside it.
            recorder.info("0b6f3c1e-8e4a-4d7b-9a43-2d1f0c6a5e11", "Study {1} was stored",
                    recorder.newArgument("accession", "A-1234"));
            // Stopping Logback's LoggerContext stops its appenders, which flushes and closes the
            // log file before it is read below.
            injector.getInstance(LoggerContext.class).stop();
        } finally {
            System.clearProperty("atlas.log.folder");
        }
        // The expected path is mDir/demo-<APPLICATION>/demo.log. "demo" comes from
        // ThisApplicationName and the id from APPLICATION, so changing either binding changes
        // where the test looks.
        String log = new String(Files.readAllBytes(mDir.resolve("demo-" + APPLICATION).resolve("demo.log")),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("Study {1} was stored") && log.contains("A-1234"), log);
    }

    @Test
    void configurationBootstrapIsReadFromTheBootstrapFolder() throws Exception {
        // These modules need only the application bindings and the bootstrap folder. Both values
        // below come from the files writeBootstrap() wrote.
        Injector injector = Guice.createInjector(new ConfigurationBootstrapModule(), new CoreHelpersModule(),
                application(), bootstrapFolder());

        // "postgres" comes from the host file, located through the HOST-named file.
        assertEquals("postgres", injector.getInstance(Key.get(ConfigurationBootstrap.class, ThisApplication.class))
                .getUserInfo().getDbmsUserName());
        // The master directory's application comes from directory_peers.master_directory_id in
        // atlas-bootstrap.properties.
        assertEquals(DIRECTORY, injector.getInstance(Key.get(ServiceAtApplication.class, MasterDirectoryService.class))
                .getApplication());
    }

    @Test
    void filesystemToolRunsTheScriptOfTheLibexecFolder() throws Exception {
        // The fstool of the installation, which reports a filesystem as JSON.
        Path libexec = Files.createDirectories(mDir.resolve("libexec"));
        // The script mimics the installation's filesystem status tool in the libexec folder and
        // prints one JSON status entry.
        Path script = libexec.resolve("atlasFsStatus");
        // The single quotes close around "$1" so the shell expands the first argument. For an
        // argument u, the two echos print {"status": [{"filesystem": {"uuid": "u"}, "mountpoint":
        // "/srv/fs1", ... "ismounted": true}]}, split over two lines.
        Files.write(script, ImmutableList.of("#!/bin/sh",
                "echo '{\"status\": [{\"filesystem\": {\"uuid\": \"'\"$1\"'\"}, \"mountpoint\": \"/srv/fs1\",'",
                "echo ' \"ismounted\": true}]}'"));
        // The assertion fails on a filesystem where the execute permission cannot be set.
        assertTrue(script.toFile().setExecutable(true));
        UUID filesystem = UUID.randomUUID();
        // Points the tool at the folder holding the script, and is cleared in finally whether or
        // not the status call throws.
        System.setProperty("atlas.libexec.folder", libexec.toString());
        FSToolStatus status;
        try {
            // Besides its own module, the tool needs the bootstrap modules and folder and the
            // event recording modules, or the injector fails to build.
            status = Guice.createInjector(new FilesystemToolModule(false), new ConfigurationBootstrapModule(),
                    new CoreHelpersModule(), bootstrapFolder(), new BaseEventRecorderModule(),
                    new EventRecordingToolsModule(), new PrintEverythingLogEventPolicyModule(), application())
                    .getInstance(FilesystemTool.class).status(filesystem);
        } finally {
            System.clearProperty("atlas.libexec.folder");
        }
        // The script echoes back the uuid it was given as $1, so this proves the tool passed the
        // requested filesystem to the script and parsed the matching entry.
        assertEquals(filesystem.toString(), status.getFilesystem().getUuid());
        assertEquals("/srv/fs1", status.getMountpoint());
        assertTrue(status.getIsmounted());
    }

    @Test
    void metricsAreServedWithTheApplicationsLabels() throws Exception {
        // The IPC base and bootstrap modules are included because the metrics labels checked below
        // come from the bootstrap files: HOST as the host id and "demo atlas" as the label.
        Injector injector = Guice.createInjector(new SimplePrometheusIntegrationModule(), new BaseIpcModule(),
                new ConfigurationBootstrapModule(), new CoreHelpersModule(), bootstrapFolder(),
                new BaseEventRecorderModule(), new EventRecordingToolsModule(),
                new PrintEverythingLogEventPolicyModule(), application(), new AbstractModule() {
                    @Override
                    protected void configure() {
                        // The application's base configuration with APPLICATION as its id and a
                        // class name.
                        bind(BaseApplicationConfiguration.class).annotatedWith(ThisApplication.class)
                                .toInstance(BaseApplicationConfiguration.newBuilder().setApplication(APPLICATION)
                                        .setClassName("demo.Main").build());
                    }
                });
        // The acceptor is fetched under a key made from the ThisApplication annotation.
        SimpleHttpMetricsAcceptor acceptor = injector.getInstance(SimpleHttpMetricsAcceptor.key(ThisApplication.class));
        int port;
        // Opening a socket on port 0 makes the OS pick a free port. The socket is closed so the
        // acceptor can bind that port, leaving a short window in which another process could take
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // With min and max equal to the free port, the acceptor's port range holds only that port.
        // The test expects startMetricsAcceptor to report true once started.
        assertTrue(injector.getInstance(CoreMetricsHelper.class).startMetricsAcceptor(acceptor,
                Optional.of(TogglablePortConfiguration.newBuilder()
                        .setPorts(PortConfiguration.newBuilder().setMinPort(port).setMaxPort(port)).build())));
        // Reads the port the acceptor reports, not the local variable, so the check also covers
        // getListeningPort().
        try (InputStream in = new URL("http://localhost:" + acceptor.getListeningPort().get() + "/metrics").openStream()) {
            String metrics = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(metrics.contains("atlas_host_id=\"" + HOST + "\"") && metrics.contains("pacs=\"demo atlas\""),
                    metrics);
        } finally {
            // Closing in finally releases the port even when an assertion fails.
            acceptor.close();
        }
    }

    /**
     * An HTTP API declared under the ApplicationDiagnostics protocol name with minor version 0.
     * Echo supplies its path, method and handler.
     */
    @Protocol(ProtocolName.ApplicationDiagnostics)
    public interface EchoProtocol1 extends VerticleApi {
        int MINOR_VERSION = 0;
    }

    public static final class Echo implements EchoProtocol1 {
        @Inject
        Echo() {
        }

        @Override
        public String getPath() {
            return "/echo";
        }

        @Override
        public HttpMethod getHttpMethod() {
            return HttpMethod.GET;
        }

        @Override
        public void handle(RoutingContext context) {
            // For /echo?text=hello the reply is "echo hello". If the parameter is absent, Vert.x
            // getParam returns null and the reply is "echo null".
            context.response().end("echo " + context.request().getParam("text"));
        }
    }

    @Test
    void verticleServesItsApisOverHttp() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The single port binding gives the verticle a one-port range, the free port found above,
        // so the loop below knows where to connect.
        Injector base = Guice.createInjector(new VerticlesModule(), new BaseIpcModule(), new BaseEventRecorderModule(),
                new EventRecordingToolsModule(), new PrintEverythingLogEventPolicyModule(), application(),
                new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(PortConfiguration.class).annotatedWith(ThisApplication.class)
                                .toInstance(PortConfiguration.newBuilder().setMinPort(port).setMaxPort(port).build());
                    }
                });
        // The builder is given REST support, the ThisApplication annotation, the verticle class
        // and Echo as the assisted implementation of EchoProtocol1. Its bindings are registered on
        // the base injector, and the result is deployed.
        VerticleDeploymentHelper verticles = base.getInstance(VerticleDeploymentHelperBuilder.class).withRestEnabled(true)
                .annotatedWith(ThisApplication.class).with(BaseAbstractVerticle.class)
                .servicingAssisted(EchoProtocol1.class, Echo.class).build();
        verticles.deploy(verticles.registerBindings(base));

        // The server listens once Vert.x has deployed the verticle.
        String reply = null;
        // Up to 50 tries 200 ms apart, so about 10 seconds. An IOException means nothing is
        // listening yet; if every try fails, reply stays null and the assertion fails.
        for (int attempt = 0; attempt < 50 && reply == null; attempt++) {
            try (InputStream in = new URL("http://localhost:" + port + "/echo?text=hello").openStream()) {
                reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        assertEquals("echo hello", reply);
    }

    @Test
    void verticleWithoutApisIsDeployed() throws Exception {
        Injector base = Guice.createInjector(new BaseIpcModule(), Modules.combine(recordingOnStandardError()));
        // The verticle is built by hand with the default port configuration and an empty API set,
        // so deployment must succeed with nothing to serve.
        BaseAbstractVerticle verticle = new BaseAbstractVerticle(PortConfiguration.getDefaultInstance(),
                ImmutableSet.<VerticleApi>of(), base.getInstance(PortBindingHelperFactory.class),
                base.getInstance(EventRecorderFactory.class));
        Vertx vertx = Vertx.vertx();
        try {
            CompletableFuture<Boolean> deployed = new CompletableFuture<>();
            // The deployment callback completes the future with its success flag. get() throws
            // TimeoutException if no callback arrives within 10 seconds.
            vertx.deployVerticle(verticle, deployment -> deployed.complete(deployment.succeeded()));
            assertTrue(deployed.get(10, TimeUnit.SECONDS));
        } finally {
            // Closing Vert.x in finally stops its threads even when deployment failed.
            vertx.close();
        }
    }

    /**
     * The diagnostics service of the server application, which tells who called it.
     */
    public static final class Diagnostics implements ApplicationDiagnosticsProtocol1 {
        /**
         * Written on the server side while handling a call and read by the test thread. A blocking
         * queue keeps this handoff between threads consistent.
         */
        static final BlockingQueue<UUID> CALLERS = new LinkedBlockingQueue<>();

        /**
         * The per-invocation bundle, supplied through assisted injection each time the service is
         * created for a call.
         */
        private final ServiceInvocationResponseBundle mBundle;
        private final ServiceApiHelper mHelper;

        @Inject
        Diagnostics(@Assisted ServiceInvocationResponseBundle bundle, ServiceApiHelper helper) {
            mBundle = bundle;
            mHelper = helper;
        }

        @Override
        public ApplicationDiagnosticsResponse getQueueTimingsReport() {
            // Records the source application uuid from the request info, so the test can check the
            // client's own id travelled with the call.
            CALLERS.add(mBundle.getInvocationChannelEvent().getRequestInfo().getSourceApplicationUuid());
            // setVersion fills in the protocol's version fields from
            // ApplicationDiagnosticsProtocol1. The test expects the major version to be 1.
            return mHelper.setVersion(ApplicationDiagnosticsResponse.newBuilder(), ApplicationDiagnosticsProtocol1.class)
                    .build();
        }
    }

    /**
     * A caller's own service, whose replies are plain values; its commands are the diagnostics
     * messages, in a major version of their own.
     */
    @Protocol(ProtocolName.ApplicationDiagnostics)
    public interface LabelProtocol2 extends ServiceApi {
        /**
         * The "2" in the name matches the major version 2 that the interface comment gives these
         * commands.
         */
        int MINOR_VERSION = 0;

        @Request(ApplicationDiagnosticsRequest.class)
        String getLabel() throws IpcException;

        /**
         * Returns nothing, so the client proxy's call completes without a value and the effect
         * shows only through FORGOTTEN.
         */
        @Request(ApplicationDiagnosticsResponse.class)
        void forget() throws IpcException;
    }

    public static final class Label implements LabelProtocol2 {
        /**
         * Read by the test after forget() returns, to prove the void command ran on the server.
         */
        static final BlockingQueue<String> FORGOTTEN = new LinkedBlockingQueue<>();

        @Inject
        Label(@Assisted ServiceInvocationResponseBundle bundle) {
        }

        @Override
        public String getLabel() {
            return "host-a";
        }

        @Override
        public void forget() {
            FORGOTTEN.add("host-a");
        }
    }

    /**
     * Qualifies the server's command handler binding and is also given as the acceptor's name.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface DiagnosticsServer {
    }

    /**
     * What an application provides for its netty channels: the event loops, the channel options,
     * the executor of the received messages and the group of its channels.
     */
    private static Module channels(final EventLoopGroup loops, final ExecutorService executor) {
        // Boss and worker loops are the same group, and both the server and client injectors of
        // the RPC test receive this module with the same loops and executor.
        return new AbstractModule() {
            @Override
            protected void configure() {
                bind(EventLoopGroup.class).annotatedWith(BossEventLoop.class).toInstance(loops);
                bind(EventLoopGroup.class).annotatedWith(WorkerEventLoop.class).toInstance(loops);
                bind(Executor.class).annotatedWith(DefaultExecutorService.class).toInstance(executor);
            }

            @Provides
            @ChannelOptions
            Map<ChannelOption<?>, Object> channelOptions(ChannelPropertiesConverter converter) {
                // Client socket options with TCP no-delay, converted from the protobuf properties
                // into the Netty option map the channels expect.
                return converter.convertClientProperties(SocketChannelProperties.newBuilder().setTcpNoDelay(true).build());
            }
        };
    }

    @Test
    void rpcClientCallsTheServiceOfAServerOverLoopback() throws Exception {
        // Two event loop threads shared by the server acceptor and the client connector. They are
        // shut down in finally.
        EventLoopGroup loops = new NioEventLoopGroup(2);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        UUID client = UUID.randomUUID();
        try {
            // The server application serves its diagnostics API through an acceptor on any free port.
            Injector base = Guice.createInjector(new BaseIpcModule(), channels(loops, executor),
                    Modules.combine(recordingOnStandardError()));
            // The server module is keyed by DiagnosticsServer and implements both protocols
            // through assisted factories.
            Module services = base.getInstance(RpcServerModuleBuilder.class).annotatedWith(DiagnosticsServer.class)
                    .servicingAssisted(ApplicationDiagnosticsProtocol1.class, Diagnostics.class)
                    .servicingAssisted(LabelProtocol2.class, Label.class).build();
            // In a PrivateModule only the exposed SocketAcceptor.TYPE is visible outside. The
            // unannotated RpcCommandHandler and the other channel bindings stay inside it and
            // cannot clash with the parent injector's bindings.
            SocketAcceptor<?> acceptor = base.createChildInjector(services, new PrivateModule() {
                @Override
                protected void configure() {
                    // Links the unannotated handler the acceptor pipeline needs to the one the
                    // services module bound under DiagnosticsServer.
                    bind(RpcCommandHandler.class).to(Key.get(RpcCommandHandler.class, DiagnosticsServer.class));
                    bind(InvocationReceivedHandler.class);
                    // No additional inbound handlers are added to the server pipeline.
                    bind(new TypeLiteral<List<Provider<AtlasChannelInboundHandler<?>>>>() {}).toInstance(ImmutableList.of());
                    bind(new TypeLiteral<ChannelInitializer<?>>() {}).to(SimpleAcceptorChannelInitializer.class);
                    bind(new TypeLiteral<Class<? extends Annotation>>() {}).annotatedWith(AcceptorName.class)
                            .toInstance(DiagnosticsServer.class);
                    // Singleton within this child injector, so every part of the acceptor shares
                    // one channel group.
                    bind(AnnotatedChannelGroup.class).annotatedWith(MainChannelGroup.class).to(DefaultAcceptorChannelGroup.class)
                            .in(Singleton.class);
                    bind(ChannelHandler.class).annotatedWith(BindingHandler.class).to(LoggingHandler.class);
                    // One LoggingHandler instance serves all bound channels. Netty allows this
                    // because LoggingHandler is marked sharable.
                    bind(LoggingHandler.class).toInstance(new LoggingHandler());
                    bind(NioServerSocketChannel.class);
                    bind(new TypeLiteral<ServerBootstrapProvider<NioServerSocketChannel>>() {});
                    bind(SocketAcceptor.TYPE).to(new TypeLiteral<SocketAcceptorImpl<NioServerSocketChannel>>() {});
                    expose(SocketAcceptor.TYPE);
                }

                @Provides
                @AcceptorOptions
                Map<ChannelOption<?>, Object> acceptorOptions(ChannelPropertiesConverter converter) {
                    // A listen backlog of 16 for the server socket.
                    return converter.convertServerProperties(ServerSocketChannelProperties.newBuilder().setBacklog(16).build());
                }
            }).getInstance(Key.get(SocketAcceptor.TYPE));
            // The port comes from the bound channel's local address rather than being chosen in
            // advance.
            int port = acceptor.bind(null).localAddress().getPort();

            // The client application connects to it and calls the API through a proxy.
            Injector clientSide = Guice.createInjector(new BaseIpcModule(), channels(loops, executor),
                    Modules.combine(recordingOnStandardError()), new AbstractModule() {
                @Override
                protected void configure() {
                    bind(NioSocketChannel.class);
                    bind(IpcConnector.class).to(new TypeLiteral<IpcConnectorImpl<NioSocketChannel>>() {});
                    bind(new TypeLiteral<ChannelInitializer<? super NioSocketChannel>>() {})
                            .to(SimpleConnectorChannelInitializer.class);
                    bind(new TypeLiteral<ListMultimap<Enum<?>, Provider<ChannelInboundHandler>>>() {})
                            .toInstance(ImmutableListMultimap.of());
                    bind(new TypeLiteral<Class<? extends Annotation>>() {}).annotatedWith(AcceptorName.class)
                            .toInstance(ThisApplication.class);
                    bind(AnnotatedChannelGroup.class).annotatedWith(MainChannelGroup.class).to(DefaultAcceptorChannelGroup.class)
                            .in(Singleton.class);
                    // Every command gets a timeout of 10000, so a lost reply fails the call
                    // instead of hanging the test.
                    bind(RemoteCommandTimeoutProvider.class).toInstance(command -> Optional.of(10000L));
                    // Assisted factory that builds an invocation handler for a given channel,
                    // target service and caller id, used for both proxies below.
                    install(new FactoryModuleBuilder().implement(RpcInvocationHandler.class, RpcInvocationHandlerImpl.class)
                            .build(RpcInvocationHandlerFactory.class));
                }

                @Provides
                IdleStateHandler idleState() {
                    // Netty's IdleStateHandler with a 60 second reader idle time. Zero disables
                    // the writer and all-idle checks.
                    return new IdleStateHandler(60, 0, 0);
                }

                @Provides
                ServiceApiRegistry calledApis(ServiceApiRegistryBuilder builder) {
                    // The registry lists both APIs the client calls, so their commands are known
                    // to the client side.
                    return builder.add(ApplicationDiagnosticsProtocol1.class).add(LabelProtocol2.class).build();
                }
            });
            // sync() blocks until the connection is made and rethrows if the connect fails.
            Channel channel = clientSide.getInstance(IpcConnector.class).connect(new InetSocketAddress("localhost", port))
                    .sync().channel();
            // Each method call on the proxy goes through the invocation handler onto the channel,
            // addressed to service "Diagnostics" at APPLICATION and carrying client as the caller
            // id.
            ApplicationDiagnosticsProtocol1 diagnostics = (ApplicationDiagnosticsProtocol1) Proxy.newProxyInstance(
                    ApplicationDiagnosticsProtocol1.class.getClassLoader(), new Class<?>[] { ApplicationDiagnosticsProtocol1.class },
                    clientSide.getInstance(RpcInvocationHandlerFactory.class).newInvocationHandler(channel,
                            new ServiceAtApplication("Diagnostics", APPLICATION), client, Optional.absent()));

            // A second proxy on the same channel, addressed to service "Label" at the same
            // application.
            LabelProtocol2 label = (LabelProtocol2) Proxy.newProxyInstance(LabelProtocol2.class.getClassLoader(),
                    new Class<?>[] { LabelProtocol2.class }, clientSide.getInstance(RpcInvocationHandlerFactory.class)
                            .newInvocationHandler(channel, new ServiceAtApplication("Label", APPLICATION), client,
                                    Optional.absent()));

            ApplicationDiagnosticsResponse report = diagnostics.getQueueTimingsReport();

            // poll() does not wait, so this relies on the server having recorded the caller before
            // the reply reached the client.
            assertEquals(client, Diagnostics.CALLERS.poll());
            assertEquals(1, report.getMajorVersion());
            assertEquals("host-a", label.getLabel());
            label.forget();
            // A value here shows the void forget() command reached the server before the proxy
            // call returned.
            assertEquals("host-a", Label.FORGOTTEN.poll());
            // Closes the client channel and waits for the close to finish before the loops are
            // shut down.
            channel.close().sync();
        } finally {
            loops.shutdownGracefully().sync();
            // shutdownNow interrupts any task still running on the message executor.
            executor.shutdownNow();
        }
    }

    /**
     * Two sibling states under top. Worker starts in idle, and a String event in idle moves it to
     * busy.
     */
    @States(states = { @State(name = "idle", parent = "top"), @State(name = "busy", parent = "top") })
    public static final class Worker extends AbstractStateMachine {

        Worker(EventRecorder recorder) throws StateMachineBuildingException {
            super("worker", recorder);
        }

        @InitialState(init = "idle")
        public void initial() {
        }

        @StateEventHandler(state = "idle")
        public EventStatus idle(String task) {
            // The transition is what the test expects to see traced as the fromState and toState
            // pair.
            return transitionTo("busy");
        }
    }

    @Test
    void stateMachineTracesItsTransitionsWithTheModulesRecorder() throws Exception {
        // The original stream is kept so it can be restored. The replacement autoflushes, so the
        // trace is in the buffer when read.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Restoring happens in finally before the assertions, so failure output goes to the real
        // standard error.
        System.setErr(new PrintStream(out, true));
        Worker worker;
        try {
            worker = new Worker(Guice.createInjector(recordingOnStandardError()).getInstance(EventRecorderFactory.class)
                    .newEventRecorder(Worker.class));
            // init() enters the initial state, which must happen before any dispatch.
            worker.init();
            worker.dispatch("task");
        } finally {
            System.setErr(err);
        }
        assertTrue(worker.isInState("busy"));
        String trace = out.toString();
        // The recorder prints arguments as [name, value] pairs, and the test expects both ends of
        // the idle to busy transition.
        assertTrue(trace.contains("[fromState, idle]") && trace.contains("[toState, busy]"), trace);
    }

    /**
     * In waiting, String events are deferred rather than handled. Trace: "first" and "second" are
     * held while waiting, then dispatch(1) moves the desk to ready, where both are handled in
     * arrival order, giving [first, second].
     */
    @States(states = { @State(name = "waiting", parent = "top", deferEvents = String.class),
            @State(name = "ready", parent = "top") })
    public static final class Desk extends AbstractStateMachine {
        // Static, so handled tasks stay readable after the machine finishes.
        static final List<String> TAKEN = new ArrayList<>();

        Desk(EventRecorder recorder) throws StateMachineBuildingException {
            super("desk", recorder);
        }

        @InitialState(init = "waiting")
        public void initial() {
        }

        @StateEventHandler(state = "waiting")
        public EventStatus open(Integer staff) {
            return transitionTo("ready");
        }

        @StateEventHandler(state = "ready")
        public EventStatus take(String task) {
            TAKEN.add(task);
            // HANDLED consumes the event without a transition, so the desk stays in ready for the
            // next deferred task.
            return ReturnStatus.HANDLED;
        }
    }

    @Test
    void stateMachineHandlesEveryDeferredEventOnceTheStateIsLeft() throws Exception {
        Desk desk = new Desk(Guice.createInjector(recordingOnStandardError()).getInstance(EventRecorderFactory.class)
                .newEventRecorder(Desk.class));
        desk.init();
        desk.dispatch("first");
        desk.dispatch("second");
        desk.dispatch(1);
        // Both Strings were dispatched before the Integer, so they were taken only after leaving
        // waiting, and in their original order.
        assertEquals(ImmutableList.of("first", "second"), Desk.TAKEN);
    }

    /**
     * The handler names "Task" as its event provider. The test expects constructing each Watcher
     * to invoke addTaskListener.
     */
    @States(states = { @State(name = "watching", parent = "top") })
    public static final class Watcher extends AbstractStateMachine {
        // Shared by all Watcher instances, so it records registrations from every constructed
        // machine.
        static final List<Watcher> LISTENING = new ArrayList<>();

        Watcher(EventRecorder recorder) throws StateMachineBuildingException {
            super("watcher", recorder);
        }

        @InitialState(init = "watching")
        public void initial() {
        }

        @StateEventHandler(state = "watching", eventProvider = "Task")
        public EventStatus task(String task) {
            return ReturnStatus.HANDLED;
        }

        public void addTaskListener(Class<?> eventClass) {
            // Appends this instance, so the list order matches construction order.
            LISTENING.add(this);
        }
    }

    @Test
    void everyStateMachineOfAClassListensToItsProducers() throws Exception {
        EventRecorder recorder = Guice.createInjector(recordingOnStandardError()).getInstance(EventRecorderFactory.class)
                .newEventRecorder(Watcher.class);
        Watcher first = new Watcher(recorder);
        Watcher second = new Watcher(recorder);
        // No init() is called, so the registrations happen during construction: one entry per
        // Watcher, in order.
        assertEquals(ImmutableList.of(first, second), Watcher.LISTENING);
    }

    @States(states = { @State(name = "idle", parent = "top"), @State(name = "printing", parent = "top") })
    public static final class Printer extends AbstractStateMachine {
        // Shared by all Printer instances, so only the first entry into printing across the whole
        // class fails.
        static final AtomicInteger STARTS = new AtomicInteger();

        Printer(EventRecorder recorder) throws StateMachineBuildingException {
            super("printer", recorder);
        }

        @InitialState(init = "idle")
        public void initial() {
        }

        @StateEventHandler(state = "idle")
        public EventStatus print(String page) {
            return transitionTo("printing");
        }

        @StateEntryHandler(state = "printing")
        public void printing() {
            // The first printer finds no paper.
            if (STARTS.getAndIncrement() == 0) {
                throw new IllegalStateException("out of paper");
            }
        }
    }

    @Test
    void transitionIsTakenAgainAfterAFailedEntry() throws Exception {
        EventRecorder recorder = Guice.createInjector(recordingOnStandardError()).getInstance(EventRecorderFactory.class)
                .newEventRecorder(Printer.class);
        Printer first = new Printer(recorder);
        first.init();
        // The exception from the entry handler reaches the caller of dispatch.
        assertThrows(IllegalStateException.class, () -> first.dispatch("page"));

        Printer second = new Printer(recorder);
        second.init();
        // A preemptive timeout fails the test instead of hanging if the second machine's
        // transition blocks after the first one's failed entry.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> second.dispatch("page"));
        assertTrue(second.isInState("printing"));
    }

    /**
     * Count of one, shared with CountingJob. It reaches zero after the job's first run.
     */
    static final CountDownLatch RAN = new CountDownLatch(1);

    public static final class CountingJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            // Quartz creates the job instance, so the only way to report back is through this
            // static latch.
            RAN.countDown();
        }
    }

    @Test
    void schedulerRunsASubmittedJob() throws Exception {
        Injector base = Guice.createInjector(new BaseSchedulingModule(), new BaseEventRecorderModule(),
                new EventRecordingToolsModule(), new PrintEverythingLogEventPolicyModule(), application());
        // A scheduler module keyed by ThisApplication with at most two worker threads, installed
        // in a child of the base injector.
        Module scheduler = base.getInstance(SchedulerModuleBuilder.class).annotatedWith(ThisApplication.class)
                .withMaxThreads(2).build();
        // The binder registers CountingJob on the child injector and returns the injector the test
        // then uses.
        Injector injector = base.getInstance(QuartzJobBinder.class).bind(CountingJob.class)
                .registerBindings(base.createChildInjector(scheduler));
        // Quartz runs no jobs until the scheduler is started, so this must come before submitNow.
        injector.getInstance(Key.get(org.quartz.Scheduler.class, ThisApplication.class)).start();
        try {
            injector.getInstance(Key.get(JobSubmitter.class, ThisApplication.class)).submitNow(CountingJob.class);
            // Waits up to 10 seconds for the job to count down the latch, and the assertion fails
            // if it never ran.
            assertTrue(RAN.await(10, TimeUnit.SECONDS));
        } finally {
            // shutdown(true) waits for running jobs to finish before returning.
            injector.getInstance(Key.get(org.quartz.Scheduler.class, ThisApplication.class)).shutdown(true);
        }
    }

    @Test
    void documentConverterRendersThePagesOfAPdf() throws Exception {
        // Builds a one-page PDF in memory with iText: the writer is attached before open(), and
        // close() finishes writing the file into the byte buffer.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new Paragraph("Report"));
        document.close();
        // The converter needs a helper and an assisted factory for its PDF converter, and nothing
        // else from the core modules.
        JPodRendererDocumentConverter converter = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(DocumentConverterHelper.class).to(DocumentConverterHelperImpl.class);
                install(new FactoryModuleBuilder().implement(PdfConverter.class, JPodRendererPdfConverterImpl.class)
                        .build(JPodRendererPdfConverterImpl.JPodRendererConverterFactory.class));
            }
        }).getInstance(JPodRendererDocumentConverter.class);

        // Only PNG output is requested, with no options. Try-with-resources closes the result and
        // its page streams.
        try (DocumentConversionResult result = converter.convert(new ByteArrayInputStream(pdf.toByteArray()),
                ImmutableList.of(MediaType.png), ImmutableMap.of(), Optional.absent())) {
            // The result reports the media type it produced, expected to be the PNG that was asked
            // for.
            assertEquals(MediaType.png, result.getMediaType().get());
            Iterator<InputStream> pages = result.iterator();
            // Each iterator element is one rendered page. Its decoded image must have positive
            // width and height.
            BufferedImage page = ImageIO.read(pages.next());
            assertTrue(page.getWidth() > 0 && page.getHeight() > 0);
            // The one-paragraph PDF has a single page, so exactly one image is expected.
            assertTrue(!pages.hasNext());
        }
    }
}
