/*
 * Runs a two-way object-stream protocol over one socket: either side can send Call packets
 * carrying an Action, and a Response answers each one. Outgoing actions go through the
 * PacketSender's doAction, which blocks for the answer. Incoming Calls reach the listener built
 * here and are moved to a pooled thread. They run on the Invoker against the application callback
 * for up to 60 seconds, and their Response is sent back. The connection ends through close, which
 * also sends a disconnect, or through a Disconnect from the peer; both meet in internalClose.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Class handling the connection.
 */
public class Connection {
    /**
     * Upper limit for one incoming action on the Invoker: 60000 ms. Past it, the peer gets a
     * TimeoutException response instead of the result.
     */
    private static final long INVOKER_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60);
    private final Socket mSocket;
    /**
     * Object that every incoming action's doIt receives; Client passes its IvCommunicator here.
     */
    private final Object mApplicationCallback;
    private final Invoker mInvoker;
    private final ObjectOutputStream mObjectOutputStream;
    private final ObjectInputStream mObjectInputStream;
    private final PacketReceiver mReceiver;
    private final PacketSender mPacketSender;
    /**
     * Set only once, under the lock in internalClose, and never reset.
     */
    private boolean mClosed;

    public static Connection create(Socket socket, Object applicationCallback, Invoker invoker) throws IOException {
        Connection result = new Connection(socket, applicationCallback, invoker);
        // Starting only after construction ensures that mApplicationCallback, assigned last in the
        // constructor, is set before any incoming call can use it.
        result.start();
        return result;
    }

    private Connection(Socket socket, Object applicationCallback, Invoker invoker) throws IOException {
        mSocket = socket;
        mInvoker = invoker;

        // The output stream is built first because ObjectOutputStream writes its header on
        // construction, while ObjectInputStream blocks until it reads the peer's header. If both
        // ends built input first, each would wait on the other.
        mObjectOutputStream = new ObjectOutputStream(mSocket.getOutputStream());
        mObjectInputStream = new ObjectInputStream(mSocket.getInputStream());

        mPacketSender = new PacketSender(mObjectOutputStream);
        mReceiver = new PacketReceiver(mObjectInputStream);
        mReceiver.setListener(createPacketListener());
        mReceiver.setPacketSender(mPacketSender);

        mApplicationCallback = applicationCallback;
    }

    private void start() {
        mPacketSender.start();
        mReceiver.start();
    }

    public PacketListerner createPacketListener() {
        return new PacketListerner() {
            @Override
            public void receiveCall(final Call call) {
                // Hands the call to a pooled thread, so receiveCall returns at once while doCall
                // waits up to 60 seconds.
                CallableUtilities.getDefaultThreadCache().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The Response carries the result, the action's Throwable, or a
                            // TimeoutException.
                            mPacketSender.sendResponse(doCall(call));
                        } catch (InterruptedException e) {
                            // If interrupted while waiting, this call gets no Response.
                            DebugManager.getDefault().printException("Unexpected interrupt.", e);
                        }
                    }
                });
            }

            @Override
            public void receiveDisconnect(Disconnect disconnect) {
                // A null packet is treated as the peer dropping the connection without sending a
                // Disconnect; in either case the connection is torn down.
                if (disconnect == null) {
                    DebugManager.getDefault().printWarning(
                            "The other side of the connection unexpectedly Closed the connection.");
                }
                internalClose();
            }

        };
    }

    public Serializable doIt(Action action) throws ExecutionException, InterruptedException, DisconnectException, TimeoutException {
        return mPacketSender.doAction(action);
    }

    public void close() {
        // Returns at once if already closed, whether by an earlier close or by a Disconnect from
        // the peer.
        if (isClosed()) {
            return;
        }

        DebugUtilities.printTrace("Someone requested this connection close. Cancelling the mReceiver.");
        // First the receiver is stopped, then the peer is told through disconnect, and finally
        // internalClose shuts the sender and the socket.
        mReceiver.cancel();
        DebugUtilities.printTrace("Calling disconnect.");
        try {
            disconnect();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still falls through to internalClose, so the socket
            // gets closed.
            Thread.currentThread().interrupt();
        }
        internalClose();

    }

    private void internalClose() {
        // The check-and-set under the lock lets only the first of several concurrent closes, local
        // or from the peer, cancel the sender and receiver and close the socket.
        synchronized (this) {
            if (mClosed) {
                return;
            }
            mClosed = true;
        }

        DebugUtilities.printTrace("Closing the connection's socket.");
        mPacketSender.cancel();
        mReceiver.cancel();
        try {
            // Errors from closing the socket are ignored; the connection already counts as closed.
            mSocket.close();
        } catch (IOException ex) {
            // ignore
        }
    }

    private void disconnect() throws InterruptedException {
        mPacketSender.disconnect();

    }

    public boolean isClosed() {
        return mClosed;
    }

    private Response doCall(final Call call) throws InterruptedException {
        // A one-element array lets the Runnable hand its Response back to this thread; the latch
        // signals completion and also makes that write visible here.
        final Response[] result = new Response[1];
        final CountDownLatch latch = new CountDownLatch(1);
        mInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                try {
                    // A Throwable of any kind becomes the Response's error instead of escaping
                    // into the invoker.
                    result[0] = new Response(call.getAction().doIt(mApplicationCallback), null, call);
                } catch (Throwable t) {
                    result[0] = new Response(null, t, call);
                } finally {
                    latch.countDown();
                }
            }
        });
        // After 60 s, a TimeoutException response replaces the result; if the action finishes
        // later, its Response is dropped.
        if (!latch.await(INVOKER_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            result[0] = new Response(
                    null,
                    new TimeoutException("Timeout while waiting for the action to execute: "
                            + call.getAction().getClass().getName()),
                    call);
        }
        return result[0];
    }

    /**
     * The other side went away before the action's answer came back.
     */
    @SuppressWarnings("serial")
    public static class DisconnectException extends IOException {
        public DisconnectException(String message) {
            super(message);
        }
    }

    /**
     * No answer came back in time.
     */
    @SuppressWarnings("serial")
    public static class TimeoutException extends CommunicationException {
        /**
         * Because this is a CommunicationException, Client.invokeOnServer lets it through
         * unwrapped.
         */
        public TimeoutException(String message) {
            super(message);
        }
    }
}
