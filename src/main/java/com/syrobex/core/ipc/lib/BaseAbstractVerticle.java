/*
 * Serves the injected VerticleApi handlers over one Vert.x HTTP server, each routed by its own
 * HTTP method and path. start builds a router with body handling and a failure handler, then
 * startVertxServer picks a port and listens. The port is either a requested one or one taken from
 * a PortBindingHelper built from the injected port configuration. The start future completes once
 * listening succeeds, and fails when no port can be obtained or listening fails for a reason other
 * than a bind error. A bind error schedules another attempt after five seconds, and mPort holds
 * the port last chosen, as read by getAssignedPort.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.PortConfiguration;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.ipc.lib.PortBindingHelper.PortBindingHelperFactory;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

import java.net.BindException;
import java.util.Set;

public class BaseAbstractVerticle extends AbstractVerticle {

    private final Set<VerticleApi> mVerticles;
    private final PortBindingHelperFactory mPortBindingHelperFactory;
    private final PortConfiguration mPortConfiguration;
    private final EventRecorder mEventRecorder;
    /**
     * Stays 0 until a port is chosen; after a bind failure it keeps the failed port until the
     * timed retry chooses again.
     */
    private int mPort = 0;

    @Inject
    public BaseAbstractVerticle(
            @ThisApplication PortConfiguration portConfiguration,
            Set<VerticleApi> verticles,
            PortBindingHelperFactory bindingHelperFactory,
            EventRecorderFactory eventRecorderFactory) {
        mPortConfiguration = checkNotNull(portConfiguration);
        mVerticles = checkNotNull(verticles);
        mPortBindingHelperFactory = checkNotNull(bindingHelperFactory);
        // The recorder is made for the runtime class, so subclasses log under their own class
        // name.
        mEventRecorder = checkNotNull(eventRecorderFactory.newEventRecorder(getClass()));
    }

    @Override
    public void start(Future<Void> startFuture) {

        if (mVerticles.isEmpty()) {
            mEventRecorder.info(
                    "8bd3e924-8115-11eb-a8a4-c8d3ffba58dd",
                    "No verticles to install, not starting vertx server.");
            // The start future is completed here, so the deployment is reported as started
            // without a server.
            startFuture.complete();
            return;
        }

        Router router = Router.router(vertx);

        // A route with no path matches every request and is added before the API routes, so
        // request bodies are read before any VerticleApi handler runs.
        router.route().handler(BodyHandler.create());

        router.route().failureHandler(new RequestFailureHandler(mEventRecorder));

        // Each verticle becomes its own route handler, in the set's iteration order.
        handleInstalledVerticles(router, mVerticles);

        // No port is requested here, so the port comes from the configured PortBindingHelper.
        startVertxServer(startFuture, router, Optional.<Integer>absent());

        router.exceptionHandler(exception -> {
            mEventRecorder.error(
                    "a76a4280-810d-11eb-b8cc-c8d3ffba58dd",
                    exception,
                    "Unhandled exception in Router");
        });
    }

    @Override
    public void stop() {
        mEventRecorder.info(
                "cc84089c-8100-11eb-92dc-c8d3ffba58dd",
                "Stopping Verticle Instance.");
    }

    protected void handleInstalledVerticles(Router router, Set<VerticleApi> verticles) {
        for (VerticleApi verticle : verticles) {
            router.route(verticle.getHttpMethod(), verticle.getPath())
            .handler(verticle);
        }
    }

    protected void startVertxServer(Future<Void> startFuture, Router router, Optional<Integer> requestedPort) {

        try {
            // A failure to pick a port ends the start at once with no retry, unlike a bind error
            // raised by listen.
            mPort = setAssignedPort(requestedPort);
        } catch (AddressBindException exception) {
            mEventRecorder.error(
                    "aac97cd8-70e2-482a-99cc-87d9f28ce044",
                    exception,
                    "Unable to get a port to bind vertx server");
            startFuture.fail(exception);
            return;
        }

        // The server is built on the chosen port with TCP keep-alive turned off.
        HttpServerOptions serverOptions = new HttpServerOptions().setPort(mPort).setTcpKeepAlive(false);

        mEventRecorder.info(
                "e6c61347-249a-434e-859f-c3a624b16866",
                "Trying to start http listener on port {1}",
                mEventRecorder.newArgument(InfrastructureDomain.port, mPort));

        HttpServer server = vertx.createHttpServer(serverOptions);

        server.requestHandler(request -> {
            router.accept(request);
        }).listen(result -> {
            if (result.succeeded()) {
                // The success log reports actualPort from the listen result rather than mPort.
                startFuture.complete();

                mEventRecorder.info(
                        "8a878c2e-656d-11eb-b3da-c8d3ffba58dd",
                        "Successfully started http listener on port {1}.",
                        mEventRecorder.newArgument(InfrastructureDomain.port, result.result().actualPort()));

            } else if (Throwables.getRootCause(result.cause()) instanceof BindException) {
                // Retry with another port after a delay.
                mEventRecorder.error(
                        "80fc4460-656d-11eb-a7d8-c8d3ffba58dd",
                        result.cause(),
                        "Could not start http listener on port {1}, retrying another available port in 5 seconds",
                        mEventRecorder.newArgument(InfrastructureDomain.port, mPort));
                // Each retry builds a new helper and asks it for the next port; when none is left
                // the retry gives up with an error logged and the start future failed.
                vertx.setTimer(5000L, timerId -> startVertxServer(startFuture, router, Optional.<Integer>absent()));

            } else {
                // Any failure whose root cause is not a BindException is final and fails the start
                // future.
                mEventRecorder.error(
                        "9202b596-656d-11eb-bcb6-c8d3ffba58dd",
                        result.cause(),
                        "Failed to start http listener on port {1}.",
                        mEventRecorder.newArgument(InfrastructureDomain.port, mPort));
                startFuture.fail(result.cause());
            }
        });
    }

    /**
     * Returns 0 before the first start attempt, and otherwise the port last tried, which may not
     * be the one listening.
     */
    public int getAssignedPort() {
        return mPort;
    }

    /**
     * A requested port is returned as is without consulting the factory, so Optional.of(8080)
     * gives 8080. Otherwise a new helper is built, an unconstrained configuration is rejected, and
     * the next port is returned if one is left. If none is left, the exception message carries the
     * whole configuration.
     */
    private int setAssignedPort(Optional<Integer> requestedPort) throws AddressBindException {
        if (requestedPort.isPresent()) {
            return requestedPort.get();
        }
        PortBindingHelper portBindingHelper = mPortBindingHelperFactory.create(mPortConfiguration);
        if (portBindingHelper.isUnconstrained()) {
            throw new AddressBindException("Unable to bind vertx server because port configuration is unconstrained");
        } else if (portBindingHelper.hasNextPort()) {
            return portBindingHelper.nextPort();
        }
        throw new AddressBindException("Failed to bind vertx server using the following port configuration:\n" +
                mPortConfiguration);
    }
}
