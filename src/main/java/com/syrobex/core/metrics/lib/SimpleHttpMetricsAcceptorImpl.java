/*
 * Serves the contents of a Prometheus CollectorRegistry over plain HTTP using NanoHTTPD. start
 * binds a server once: on any free port when the port configuration is unconstrained, or otherwise
 * by trying each port a PortBindingHelper yields until one binds. The running server is held in an
 * AtomicReference, which getListeningPort reads and close clears. Every request, whatever its
 * path, gets the registry's samples decorated with the application labels and written as text.
 * Connections go through a runner with a single worker thread and a bounded set of pending
 * handlers, and a nested shutdown hook closes the acceptor.
 */
package com.syrobex.core.metrics.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Optional;
import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.AtlasShutdownHook;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.MetricsHelper;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.ipc.lib.AddressBindException;
import com.syrobex.core.ipc.lib.PortBindingHelper;

import fi.iki.elonen.NanoHTTPD;

import io.prometheus.client.Collector;
import io.prometheus.client.CollectorRegistry;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

class SimpleHttpMetricsAcceptorImpl implements SimpleHttpMetricsAcceptor {

    /**
     * Marks the module's private bindings for the annotation class and the acceptor, which is how
     * the shutdown hook receives both.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface InternalMetricsAcceptor {}

    private static final class NanoHttpMetricsAcceptor extends NanoHTTPD {
        private final CollectorRegistry mRegistry;
        private final Map<String, String> mLabels;
        private final MetricsHelper mHelper;

        private NanoHttpMetricsAcceptor(final String hostname,
                                        final int port,
                                        final AsyncRunner runner,
                                        final CollectorRegistry registry,
                                        final Map<String, String> labels,
                                        final MetricsHelper helper) {
            super(hostname, port);
            // Replaces NanoHTTPD's default runner so that every client handler passes through
            // MetricsAsyncRunner's bounded queue and single thread.
            setAsyncRunner(checkNotNull(runner));
            mRegistry = checkNotNull(registry);
            mLabels = checkNotNull(labels);
            mHelper = checkNotNull(helper);
        }

        @Override
        public Response serve(IHTTPSession session) {
            // The samples are read again on every request, so each scrape sees current values.
            final List<Collector.MetricFamilySamples> samples =
                    mHelper.decorateMetricFamilySamples(this.mRegistry, this.mLabels);
            final String responseContent = this.mHelper.dumpAllMetricFamilies(samples);
            // The content type is the Prometheus text exposition format, version 0.0.4.
            final Response response = newFixedLengthResponse(Response.Status.OK,
                    "text/plain; version=0.0.4; charset=utf-8", responseContent);
            // Asks NanoHTTPD to close the socket after this response instead of keeping it alive,
            // so the handler finishes and frees its place in the pending queue.
            response.closeConnection(true);
            return response;
        }

    }

    static final class MetricsAcceptorShutdownHook implements AtlasShutdownHook {

        private static final String SHUTDOWN_HOOK_SUFFIX = "-MetricsAcceptorShutdown";

        private final Class<? extends Annotation> mAnnotation;
        private final SimpleHttpMetricsAcceptor mAcceptor;

        @Inject
        MetricsAcceptorShutdownHook(
                @InternalMetricsAcceptor final Class<? extends Annotation> annotation,
                @InternalMetricsAcceptor final SimpleHttpMetricsAcceptor acceptor) {
            this.mAnnotation = checkNotNull(annotation);
            this.mAcceptor = checkNotNull(acceptor);
        }

        @Override
        public void execute() {
            this.mAcceptor.close();
        }

        @Override
        public String getThreadName() {
            // For example, the annotation ThisApplication gives the thread name
            // "ThisApplication-MetricsAcceptorShutdown".
            return this.mAnnotation.getSimpleName() + SHUTDOWN_HOOK_SUFFIX;
        }

    }

    private static final class MetricsAsyncRunner implements NanoHTTPD.AsyncRunner {

        /**
         * With one thread, handlers run one at a time, and the other accepted connections wait in
         * the executor.
         */
        private static final int MAX_THREADS = 1;
        private static final String METRICS_HANDLER_DESCRIPTION = "MetricsHandler";
        /**
         * Capacity of the pending queue. A handler leaves the queue only when its run ends, so
         * this count covers both the running handler and the waiting ones.
         */
        private static final int MAX_SUBMITTED_HANDLERS = 5;

        private static final class MetricsHandler implements Runnable {

            private final BlockingQueue<NanoHTTPD.ClientHandler> mSubmittedHandlers;
            private final NanoHTTPD.ClientHandler mClientHandler;

            private MetricsHandler(final BlockingQueue<NanoHTTPD.ClientHandler> submittedHandlers,
                                   final NanoHTTPD.ClientHandler clientHandler) {
                this.mSubmittedHandlers = submittedHandlers;
                this.mClientHandler = clientHandler;
            }

            @Override
            public void run() {
                try {
                    this.mClientHandler.run();
                } finally {
                    // Removal sits in finally so the queue place is freed even if the handler
                    // throws.
                    this.mSubmittedHandlers.remove(this.mClientHandler);
                }
            }

        }

        private final BlockingQueue<NanoHTTPD.ClientHandler> mSubmittedHandlers;
        private final ExecutorService mExecutor;
        private final EventRecorder mEventRecorder;


        private MetricsAsyncRunner(final EventRecorder eventRecorder) {
            this.mEventRecorder = checkNotNull(eventRecorder);
            // A bounded queue, so offer returns false once five handlers are present.
            this.mSubmittedHandlers = new LinkedBlockingQueue<>(MAX_SUBMITTED_HANDLERS);
            this.mExecutor = Executors.newFixedThreadPool(MAX_THREADS,
                    this.mEventRecorder.newThreadFactory(METRICS_HANDLER_DESCRIPTION));
        }

        @Override
        public void closeAll() {
            // shutdownNow drops queued tasks. The handlers of those tasks are still in the queue,
            // so draining it and closing each one closes the connections that were never served.
            this.mExecutor.shutdownNow();
            final List<NanoHTTPD.ClientHandler> submittedHandlers = new ArrayList<>();
            this.mSubmittedHandlers.drainTo(submittedHandlers);
            submittedHandlers.forEach(NanoHTTPD.ClientHandler::close);
            // A handler offered after the drain would still be in the queue here.
            if (!this.mSubmittedHandlers.isEmpty()) {
                this.mEventRecorder.warn("405205aa-0635-47f2-8946-7c1030e9cd5d",
                        "Submitted handler queue is not empty. Some new request might have arrived during"
                        + " the shutdown procedure");
            }
        }

        @Override
        public void closed(final NanoHTTPD.ClientHandler clientHandler) {
            checkState(!this.mSubmittedHandlers.contains(clientHandler),
                    "The metrics handler should have been removed from the queue as part of its execution");
        }

        @Override
        public void exec(final NanoHTTPD.ClientHandler code) {
            // After closeAll, new connections are closed at once instead of being queued.
            if (this.mExecutor.isShutdown()) {
                code.close();
                return;
            }
            // A place is reserved before submitting. For example, a sixth connection arriving
            // while five handlers are pending is logged and closed.
            if (!this.mSubmittedHandlers.offer(code)) {
                this.mEventRecorder.warn("9d42caa5-f175-410b-9b27-dacfbc6fa520",
                        "Unable to accept a new metrics handler. Only a maximum of {1} pending handlers are allowed",
                        this.mEventRecorder.newArgument("metrics handler", MAX_SUBMITTED_HANDLERS));
                code.close();
                return;
            }
            try {
                // MetricsHandler is the wrapper that releases the reserved place once the handler
                // has run.
                this.mExecutor.submit(new MetricsHandler(this.mSubmittedHandlers, code));
            } catch (final RejectedExecutionException e) {
                this.mEventRecorder.warn("efe8a2bf-c5fe-4648-a577-c780ddfe98f4", e,
                        "Rejected submission of new metrics handler");
                code.close();
                final boolean removed = this.mSubmittedHandlers.remove(code);
                if (!removed) {
                    this.mEventRecorder.warn("ea2a94e0-c673-48d5-82b3-7b55831ec06c",
                            "Unable to remove rejected metrics handler from submitted handlers. However the handler was"
                            + " successfully closed");
                }
            }
        }

    }

    /**
     * Used as the bind host only when binding to the local interface only.
     */
    private static final String LOCAL_HOST = "localhost";

    private final boolean mBindLocalInterfaceOnly;
    private final CollectorRegistry mRegistry;
    private final Map<String, String> mLabels;
    private final PortBindingHelper.PortBindingHelperFactory mPortBindingHelperFactory;
    private final EventRecorder mEventRecorder;
    private final MetricsHelper mHelper;

    /**
     * Holds the running server or null. start and close are synchronized, while getListeningPort
     * reads the reference without the lock.
     */
    private final AtomicReference<NanoHttpMetricsAcceptor> mAcceptor;

    @Inject
    SimpleHttpMetricsAcceptorImpl(
            @BindLocalMetricsInterface
            final boolean bindLocalInterfaceOnly,
            @MetricsAcceptorRegistry
            final CollectorRegistry registry,
            final PortBindingHelper.PortBindingHelperFactory portBindingHelperFactory,
            final EventRecorderFactory eventRecorderFactory,
            final CoreMetricsHelper coreMetricsHelper,
            final MetricsHelper helper) {
        super();
        this.mBindLocalInterfaceOnly = bindLocalInterfaceOnly;
        this.mRegistry = checkNotNull(registry);
        // The labels are computed once, at construction, and attached to every scrape.
        this.mLabels = coreMetricsHelper.applicationLabels();
        this.mPortBindingHelperFactory = checkNotNull(portBindingHelperFactory);
        this.mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        this.mHelper = checkNotNull(helper);
        this.mAcceptor = new AtomicReference<>();
    }

    @Override
    public synchronized SimpleHttpMetricsAcceptor start(final CommonStructures.PortConfiguration portConfiguration)
            throws AddressBindException {
        // Throws IllegalStateException while a server is held. close clears the reference, so
        // start may be called again after it.
        assertAcceptor();
        this.mAcceptor.set(this.bindAndStart(portConfiguration));
        return this;
    }

    @Override
    public Optional<Integer> getListeningPort() {
        final NanoHttpMetricsAcceptor acceptor = this.mAcceptor.get();
        if (acceptor == null) {
            return Optional.absent();
        }
        final int listeningPort = acceptor.getListeningPort();
        // NanoHTTPD reports -1 when its server socket is not open, which is treated the same as no
        // server.
        if (listeningPort == -1) {
            return Optional.absent();
        }
        return Optional.of(listeningPort);
    }

    @Override
    public synchronized void close() {
        // getAndSet(null) hands the server to only one caller, so a second close finds null and
        // does nothing.
        final NanoHttpMetricsAcceptor existingAcceptor = this.mAcceptor.getAndSet(null);
        if (existingAcceptor != null) {
            existingAcceptor.closeAllConnections();
        }
    }

    private void assertAcceptor() {
        final NanoHttpMetricsAcceptor existingAcceptor = this.mAcceptor.get();
        // The port is read only to fill in the error message.
        final int existingPort = (existingAcceptor == null) ? (-1)
                : existingAcceptor.getListeningPort();
        checkState(existingAcceptor == null,
                "Metrics server can be initialized only once but one is already present on port %s",
                existingPort);
    }

    private NanoHttpMetricsAcceptor bindAndStart(final CommonStructures.PortConfiguration portConfiguration)
            throws AddressBindException {

        final PortBindingHelper portBindingHelper = this.mPortBindingHelperFactory.create(portConfiguration);
        // Port 0 lets the operating system choose a free port, and the chosen port is read back
        // for the log entry.
        if (portBindingHelper.isUnconstrained()) {
            final NanoHttpMetricsAcceptor acceptor = this.start(0);
            this.mEventRecorder.info("eb856534-39db-4527-bd16-427ca20b9f72",
                    "Successfully bound metrics server to local port {1}.",
                    this.mEventRecorder.newArgument(InfrastructureDomain.port, acceptor.getListeningPort()));
            return acceptor;
        }

        // Ports are tried in the order the helper yields them, and each bind failure is logged
        // before the next port is tried. For example, if 9100 is busy and 9101 is free, the server
        // binds 9101.
        while (portBindingHelper.hasNextPort()) {
            final int nextPort = portBindingHelper.nextPort();
            try {
                final NanoHttpMetricsAcceptor acceptor = this.start(nextPort);
                this.mEventRecorder.info("63c657cf-0f0d-498b-8166-659d704359d1",
                        "Successfully bound metrics server to local port {1}.",
                        this.mEventRecorder.newArgument(InfrastructureDomain.port, acceptor.getListeningPort()));
                return acceptor;
            } catch (final AddressBindException e) {
                this.mEventRecorder.warn("8b6c4ca8-e5b8-437d-9193-31038202552f", e,
                        "Attempt to bind metrics server to local port {1} failed.",
                        this.mEventRecorder.newArgument(InfrastructureDomain.port, nextPort));
            }
        }

        // Reached when every offered port failed, or when the helper offered none.
        throw new AddressBindException("Failed to bind metrics server port using the following port configuration:\n"
                + portConfiguration);
    }

    private NanoHttpMetricsAcceptor start(final int port) throws AddressBindException {

        // A null hostname makes NanoHTTPD listen on all interfaces.
        final String bindingHostname = this.mBindLocalInterfaceOnly ? LOCAL_HOST : null;
        // Each attempt builds its own runner, so every server gets its own executor and queue.
        final MetricsAsyncRunner runner = new MetricsAsyncRunner(this.mEventRecorder);
        final NanoHttpMetricsAcceptor acceptor = new NanoHttpMetricsAcceptor(bindingHostname,
                port, runner, this.mRegistry, this.mLabels, this.mHelper);
        try {
            // Uses a 5000 ms socket read timeout and a non-daemon listener thread. A bind failure
            // surfaces as IOException and is rethrown as AddressBindException, which lets the loop
            // in bindAndStart catch it and try the next port.
            acceptor.start(5000, false);
            return acceptor;
        } catch (final IOException e) {
            throw new AddressBindException("Unable to start nano metrics server on port " + port, e);
        }
    }

}
