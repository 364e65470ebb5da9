/*
 * Checks protocol negotiation in two ways. The first test starts a loopback HTTP server whose
 * handler answers Hessian calls to the negotiation protocol from a stub ProtocolProvider. A
 * Hessian client proxy then fetches the server's protocol names, and DefaultProtocolNegotiator
 * picks from the client's ordered list. The second test builds the negotiator from a fixed name
 * set to check that the client's order decides and that minor versions are ignored.
 */
package com.syrobex.lib.serialization.protocol.negotiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syrobex.lib.hessian.io.NullSerializationServerLogger;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.protocol.Protocol;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ProtocolNegotiationTest {

    /** The server's protocol set travels over Hessian, then the client picks its first supported protocol. */
    @Test
    void negotiatesWithTheProtocolsTheServerReportsOverHessian() throws Exception {
        // The server offers Burlap at minor version 3 and the negotiation protocol, but no
        // Hessian.
        final Set<String> serverProtocols = new HashSet<>(Arrays.asList("BurlapSerializationProtocol1.3",
            "ProtocolNegotiationProtocol1.0"));
        final ProtocolProvider provider = new ProtocolProvider() {
            public Set getProtocols() {
                return serverProtocols;
            }

            public boolean containsProtocol(String name) {
                return serverProtocols.contains(name);
            }

            public Protocol getProtocol(String name) {
                return null;
            }
        };
        // Port 0 lets the system pick a free loopback port, which the client reads back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/negotiation", exchange -> {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                // The reply is buffered so its length is known before the response headers are
                // sent.
                HessianSerializationProtocol1.getInstance().getServer().invokeMethod(ProtocolNegotiationProtocol1.getInstance(),
                    provider, exchange.getRequestBody(), reply, false, false, NullSerializationServerLogger.INSTANCE);
            } catch (Throwable t) {
                // The handler may not throw an arbitrary Throwable, so it is wrapped.
                throw new RuntimeException(t);
            }
            // The fixed length taken from the buffer matches the bytes written next.
            exchange.sendResponseHeaders(200, reply.size());
            exchange.getResponseBody().write(reply.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            URL url = new URL("http", "localhost", server.getAddress().getPort(), "/negotiation");
            // The proxy sends each call, such as getProtocols below, as a Hessian request to the
            // handler above.
            ProtocolProvider remote = (ProtocolProvider) HessianSerializationProtocol1.getInstance().getClient()
                .createProxy(ProtocolNegotiationProtocol1.getInstance(), url, false);

            ProtocolNegotiator negotiator = new DefaultProtocolNegotiator(remote.getProtocols());

            List<Protocol> clientPrefers = Arrays.asList(HessianSerializationProtocol1.getInstance(),
                BurlapSerializationProtocol1.getInstance());
            // Hessian comes first in the client's list but the server lacks it, so the next
            // choice, Burlap, is picked; the server's Burlap 1.3 still matches it.
            assertSame(BurlapSerializationProtocol1.getInstance(), negotiator.negotiate(clientPrefers));
            assertSame(ProtocolNegotiationProtocol1.getInstance(),
                negotiator.negotiate(Collections.singletonList(ProtocolNegotiationProtocol1.getInstance())));
            // With no protocol in common the result is null.
            assertNull(negotiator.negotiate(Collections.singletonList(HessianSerializationProtocol1.getInstance())));
        } finally {
            // Stopping in finally keeps a failing assertion from leaving the server running.
            server.stop(0);
        }
    }

    @Test
    void prefersTheClientsOrderAndIgnoresMinorVersions() {
        ProtocolNegotiator negotiator = new DefaultProtocolNegotiator(new HashSet<>(Arrays.asList(
            "HessianSerializationProtocol1.7", "BurlapSerializationProtocol1.0")));

        // The server's Hessian 1.7 matches the client's Hessian 1.0. The protocol returned is the
        // client's own, still named 1.0.
        assertEquals("HessianSerializationProtocol1.0", negotiator.negotiate(Arrays.asList(
            HessianSerializationProtocol1.getInstance(), BurlapSerializationProtocol1.getInstance())).getName());
        // With the order reversed Burlap wins, so the client's order decides, not the server's
        // set.
        assertSame(BurlapSerializationProtocol1.getInstance(), negotiator.negotiate(Arrays.asList(
            BurlapSerializationProtocol1.getInstance(), HessianSerializationProtocol1.getInstance())));
    }
}
