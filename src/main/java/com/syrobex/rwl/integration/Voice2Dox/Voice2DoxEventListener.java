/*
 * Runs a small HTTP server on the loopback interface and turns each request's query string into
 * one order status call on the event handler. startListening creates and starts the server once,
 * and a call while it already runs does nothing. stopListening shuts the server down and clears
 * it, so a later start builds a new one. Every request path reaches the same handler, which
 * decodes the query into a map, maps the status text to an OrderStatus and writes the handler's
 * reply back as UTF-8 with status 200, even when that reply is an error message.
 */
package com.syrobex.rwl.integration.Voice2Dox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syrobex.lib.logging.DebugUtilities;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens on the loopback port for the order status events that Voice2Dox sends back, as requests
 * with the parameters status, accessionNumber, patientId and userName. Each request is passed to
 * the event handler and its reply ("ok" or "error: ...") is the response text.
 */
public class Voice2DoxEventListener {

    private final int mPortNumber;
    private final Voice2DoxEventHandler mEventHandler;
    /**
     * Null while not listening; both start and stop are synchronized, so two threads cannot both
     * create or both stop a server.
     */
    private HttpServer mServer;

    public Voice2DoxEventListener(int portNumber, Voice2DoxEventHandler eventHandler) {
        mPortNumber = portNumber;
        mEventHandler = eventHandler;
    }

    public synchronized void startListening() throws IOException {
        if (mServer != null) {
            return;
        }
        // Binding to the loopback address keeps the port closed to other machines; a backlog of 0
        // makes HttpServer use the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPortNumber), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getRawQuery keeps the percent escapes, so parseQuery splits on '&' and '='
                // before decoding and an encoded '&' inside a value cannot split a pair.
                byte[] reply = handleRequest(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                // The body length is known in advance, so it is sent as a fixed length; the status
                // is 200 whether the reply is "ok" or an error message.
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream output = exchange.getResponseBody();
                try {
                    output.write(reply);
                } finally {
                    output.close();
                }
            }
        });
        mServer.start();
        DebugUtilities.printTrace("Voice2Dox event listener started on port " + mPortNumber);
    }

    public synchronized void stopListening() {
        if (mServer != null) {
            // A delay of 0 stops without waiting for exchanges in progress; clearing the field
            // lets startListening create a fresh server.
            mServer.stop(0);
            mServer = null;
        }
    }

    /**
     * Missing parameters come through as null and only the status is checked here; any exception
     * from handleCommand becomes an error reply instead of reaching the HTTP layer.
     */
    String handleRequest(String query) {
        Map parameters = parseQuery(query);
        OrderStatus status = OrderStatus.getOrderStatus((String) parameters.get("status"));
        // An UNKNOWN status is answered without calling handleCommand, and the reply quotes the
        // raw value, the text "null" when the parameter is absent.
        if (status == OrderStatus.UNKNOWN) {
            return mEventHandler.createErrorMessage("Unknown status " + parameters.get("status"));
        }
        try {
            return mEventHandler.handleCommand(status, (String) parameters.get("accessionNumber"),
                    (String) parameters.get("patientId"), (String) parameters.get("userName"));
        } catch (Exception exception) {
            DebugUtilities.printException("Could not handle the Voice2Dox event " + query, exception);
            // String.valueOf turns a null exception message into the text "null".
            return mEventHandler.createErrorMessage(String.valueOf(exception.getMessage()));
        }
    }

    /**
     * Example: "status=S&patientId=P%201&flag&=x" gives {status=S, patientId=P 1}; "flag" has no
     * '=' and "=x" has an empty name, so both are dropped, and a repeated name keeps its last
     * value.
     */
    private static Map parseQuery(String query) {
        Map parameters = new HashMap();
        // No query at all yields an empty map, so every lookup in handleRequest returns null.
        if (query == null) {
            return parameters;
        }
        for (String pair : query.split("&")) {
            // Only the first '=' splits, so "a=b=c" maps a to "b=c".
            int separator = pair.indexOf('=');
            if (separator > 0) {
                parameters.put(decode(pair.substring(0, separator)), decode(pair.substring(separator + 1)));
            }
        }
        return parameters;
    }

    private static String decode(String value) {
        try {
            // Besides the percent escapes, URLDecoder also turns '+' into a space.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
