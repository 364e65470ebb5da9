/*
 * Points DefaultMultiMethodCommunicator at a loopback peer that closes every connection it
 * accepts, and checks what init throws. init runs on the Swing event thread through invokeAndWait,
 * and its exception is carried back out. One test expects a MultiMethodInitializationException.
 * The other runs init twice on one port and requires the second failure not to be an
 * IllegalStateException, showing both failures in the message.
 */
package com.syrobex.rwl.integration.multimethodreporting.communicator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodInitializationException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DefaultMultiMethodCommunicatorTest {

    private static Exception init(int port) throws Exception {
        // The block runs on the event dispatch thread, so its exception is passed out through this
        // reference; null means init returned normally.
        final AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                new DefaultMultiMethodCommunicator(port, new URL("http://localhost/"), false, false, false, 1f, "user",
                        null, "department", "domain", "pacs", "password", new HashMap(), null, false, false)
                        .init(null, Collections.emptyList());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        return failure.get();
    }

    /** A peer that hangs up at once: every connection to the reporting window fails. */
    private static ServerSocket hangingUpPeer() throws Exception {
        final ServerSocket peer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread hangUp = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = peer.accept();
                    socket.close();
                }
            } catch (Exception closed) {
            }
        });
        // A daemon thread, so the endless accept loop cannot keep the JVM alive. Closing the
        // server socket makes accept throw and ends the loop.
        hangUp.setDaemon(true);
        hangUp.start();
        return peer;
    }

    @Test
    void aFailedConnectionFreesThePortForTheNextInit() throws Exception {
        try (ServerSocket peer = hangingUpPeer()) {
            Exception first = init(peer.getLocalPort());
            assertTrue(first != null);
            Exception second = init(peer.getLocalPort());
            assertTrue(second != null);
            assertFalse(second instanceof IllegalStateException, first + " then " + second);
        }
    }

    @Test
    void aFailedConnectionIsReportedAsAnInitializationFailure() throws Exception {
        try (ServerSocket peer = hangingUpPeer()) {
            Exception failure = init(peer.getLocalPort());
            assertTrue(failure instanceof MultiMethodInitializationException, String.valueOf(failure));
        }
    }
}
