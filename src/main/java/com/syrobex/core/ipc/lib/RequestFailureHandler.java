/*
 * Turns a failed Vert.x request into an error reply. The failure comes from the context or is
 * built from its status code, is recorded unless caused by an interruption, and is written as a
 * bare status reply, or the connection is closed if headers were already sent.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Throwables;
import com.syrobex.common.eventrecording.lib.EventRecorder;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.ext.web.RoutingContext;

import java.util.Optional;

public class RequestFailureHandler implements Handler<RoutingContext> {

    private final EventRecorder mEventRecorder;

    public RequestFailureHandler(EventRecorder eventRecorder) {
        mEventRecorder = eventRecorder;
    }

    @Override
    public void handle(RoutingContext context) {
        Throwable failure = extractFailure(context);
        logFailure(context, failure);

        HttpServerResponse response = context.response();
        // Once the head is sent, the status can no longer change, so closing the connection is the
        // only remaining signal.
        if (response.headWritten()) {
            mEventRecorder.warn("7616961a-17a8-41ad-a7e7-5d9bf8725431",
                    "Failure after response head was already written, closing connection");
            response.close();
            return;
        }

        writeFailure(response, failure);
    }

    private void logFailure(RoutingContext context, Throwable failure) {
        // Checks the root cause so an interruption wrapped in other exceptions is still skipped.
        if (Throwables.getRootCause(failure) instanceof InterruptedException) {
            // interrupted requests are not reported as errors
        } else {
            mEventRecorder.error("ef79e700-8678-4796-b10d-74cc41f84d72",
                    failure, "Failure while handling request");
        }
    }

    private static Throwable extractFailure(RoutingContext context) {
        // With no throwable attached, a status such as 404 is wrapped so writeFailure can reuse
        // it.
        return Optional.ofNullable(context.failure())
                .orElse(new HttpStatusException(context.statusCode()));
    }

    private static void writeFailure(HttpServerResponse response, Throwable failure) {
        // Drops headers set before the failure so they do not leak into the error reply.
        response.headers().clear();
        response.setChunked(false);
        if (failure instanceof HttpStatusException) {
            setErrorStatus(response, (HttpStatusException)failure);
        } else {
            response.setStatusCode(500);
        }
        response.end();
    }

    private static void setErrorStatus(HttpServerResponse response,
            HttpStatusException statusException) {
        response.setStatusCode(statusException.getStatusCode());
        String statusMessage = statusException.getMessage();
        // A null message leaves the status text unchanged.
        if (statusMessage != null) {
            response.setStatusMessage(statusMessage);
        }
    }
}
