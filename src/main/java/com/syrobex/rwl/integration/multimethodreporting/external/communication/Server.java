package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;
import com.syrobex.rwl.integration.multimethodreporting.SerializingExecutorInvoker;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.io.IOException;
import java.io.Serializable;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * This class is the Server side. It starts a server that waits for an external application to attach. Once attached, the server can accept calls to
 * go from IV to the External Application
 *
 */
public class Server
{

    /**
     * Read timeout applied to every accepted client socket: 60 * 1000 = 60,000 ms, so a single
     * read on the socket blocks for at most one minute.
     */
    public static final int MINIMUM_READ_TIMEOUT_MS = 60 * 1000;

    private final MultiMethodReportingInterface mMultiMethodReportingInterface;

    private final int mPort;

    /**
     * Read and written only on the event dispatch thread, so it is not volatile. mRunning and
     * mServerTask are volatile because other threads read them.
     */
    private boolean mStart = false;

    private volatile boolean mRunning;

    private volatile _ServerTask mServerTask;

    /**
     * A server that integrates Multi-Modal Reporting on a local port.
     * <p>
     * 
     * To provide the best security and minimize local networking holes, the server will only listen for clients connecting from the Loopback
     * Address.
     * 
     * @param port
     *            the port to listen on for clients
     * @param multiMethodReportingInterface
     *            the interface representing the Multi-Modal Reporting reporting which will be controlled by the server.
     * 
     */
    public Server(final int port, final MultiMethodReportingInterface multiMethodReportingInterface)
    {
        // The constructor, start() and stop() are checked to run on the event dispatch thread.
        // doAction() and the wait methods are not.
        EventQueueUtilities.ensureEventDispatcherThread();

        mPort = port;
        mMultiMethodReportingInterface = multiMethodReportingInterface;
    }

    /**
     * Actually starts a server at the port that was passed in the {@link #Server(int, MultiMethodReportingInterface)} constructor.
     * <p>
     * 
     * Once the server is started, a client may connect at any time. Only a single connection can exist at a time. A new connection closes and
     * replaces any previous connection.
     * 
     * @return a boolean indicating whether or not the server is running
     * @throws IllegalStateException
     *             if the server has already been started. You can only start the server once.
     */
    public boolean start()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // start() may be attempted only once per instance.
        if (mStart)
        {
            throw new IllegalStateException("Server has already been started.");
        }

        DebugUtilities.printTrace("Creating MMR Window server socket on port: " + mPort);
        try
        {
            // Bound to the loopback address with a backlog of 1, so only local clients can connect
            // and few pending connections are queued.
            final ServerSocket serverSocket = new ServerSocket(mPort, 1, InetAddress.getByName("127.0.0.1"));

            mServerTask = new _ServerTask(serverSocket, mMultiMethodReportingInterface);

            // The accept loop runs on a pooled thread, so start() returns without blocking the
            // event dispatch thread.
            CallableUtilities.getDefaultThreadCache().execute(mServerTask);

            // Set only after the task is submitted. The task clears it in its finally block when
            // the accept loop ends.
            mRunning = true;
        }
        catch (final BindException ex)
        {
            DebugUtilities.printWarning("Could not start com.syrobex.rwl.integration.multimethodreporting.external.communication.Server on port " + mPort
                    + " due to BindException: " + ex.getMessage());
        }
        catch (final IOException ex)
        {
            DebugUtilities.printException("Could not start server on port:" + mPort, ex);
            mRunning = false;
        }

        // Set even when binding failed, so a failed start cannot be retried on this instance.
        mStart = true;

        return mRunning;
    }

    /**
     * The library user can call this method to run actions. See the {@link IvAction} interface for more details.
     * 
     * @param action
     *            the action to run. See the {@link IvAction} interface for more details.
     * 
     * @return the result of the execution
     * @throws Connection.DisconnectException
     *             if Multi-Modal Reporting disconnects in the middle of executing a task
     * @throws ExecutionException
     *             if the Multi-Modal Reporting integrator throws an exception
     * @throws InterruptedException
     *             if the waiting thread was interrupted
     * @throws IllegalStateException
     *             if the server has not yet been started
     */
    public Serializable doAction(final IvAction action) throws Connection.DisconnectException, ExecutionException, InterruptedException,
            Connection.TimeoutException
    {
        // mServerTask stays null until start() has created the server socket.
        if (mServerTask == null)
        {
            throw new IllegalStateException("Cannot execute action: " + action.getClass().getName() + ". start() must first be called.");
        }

        return mServerTask.doAction(action);
    }

    /**
     * @return a boolean indicating whether or not the server is running. If true, a client may connect, or may already be connected
     */
    public boolean isRunning()
    {
        return mRunning;
    }

    /**
     * Closes the server. Cleans up all resources, and prevents any new connections.
     */
    public void stop()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        if (!mRunning)
        {
            return;
        }

        // Cancelling only closes the sockets. mRunning turns false later, on the task's thread, so
        // use waitForServerToStop() to wait for it.
        mServerTask.cancel();
    }

    /**
     * This method waits for the current connection to close, or returns immediately if no connection exists. If the server is shutting down, but a
     * connection exists, the call will return after the connection closes or the timeout is reached.
     * <p>
     * Note that this will stop the current thread until the connection closes or until the timeout is reached.
     * <p>
     * A connection exists from the time the Server receives a connection until the time the connection closes.
     */
    public boolean waitForConnectionToClose(final int timeout) throws InterruptedException
    {
        final long start = System.currentTimeMillis();
        if (mServerTask == null)
        {
            return true;
        }

        // Polls every 1 ms. A timeout of 0 or less checks the connection once and returns.
        while (mServerTask.isConnectionOpen() && System.currentTimeMillis() - start < timeout)
        {
            Thread.sleep(1);
        }

        return !mServerTask.isConnectionOpen();
    }

    /**
     * This method waits for the server to shut down.
     * <p>
     * Note that this will stop the current thread until the server stops, or until the timeout is reached.
     * 
     * @param timeout
     *            the time to wait in Milliseconds
     * @return true if the server has shut down, and false if the timeout was reached.
     */
    public boolean waitForServerToStop(final int timeout) throws InterruptedException
    {
        final long start = System.currentTimeMillis();

        // Polls every 10 ms. A timeout of 0 or less returns the current state at once.
        while (mRunning && System.currentTimeMillis() - start < timeout)
        {
            Thread.sleep(10);
        }
        return !mRunning;
    }

    /**
     * Accepts client connections on the server socket and keeps the most recent one as the active connection. The task ends when it is
     * cancelled or the server socket is closed.
     * 
     */
    private class _ServerTask implements Runnable, Cancellable
    {

        private final MultiMethodReportingInterface mMethodReportingInterface;

        private volatile Connection mConnection;

        private final ServerSocket mServerSocket;

        private volatile boolean mCancelled;

        /**
         * Constructs a task that accepts connections on the provided server socket.
         * 
         * @param serverSocket
         *            the socket on which the connections to this server will be made.
         */
        public _ServerTask(final ServerSocket serverSocket, final MultiMethodReportingInterface multiMethodReportingInterface)
        {
            mServerSocket = serverSocket;
            mMethodReportingInterface = multiMethodReportingInterface;
        }

        public void run()
        {
            try
            {
                DebugUtilities.printTrace("MMR Window server socket created. Waiting for client to connect.");

                while (true)
                {
                    // Blocks until a client connects. Closing mServerSocket from cancel() ends
                    // this wait with a SocketException.
                    final Socket socket = mServerSocket.accept();
                    socket.setSoTimeout(Server.MINIMUM_READ_TIMEOUT_MS);
                    DebugUtilities.printTrace("Client connected. Creating communication streams.");

                    // Checked after accept so that a client accepted during cancellation is never
                    // installed as the connection. The CancellationException ends the loop through
                    // the Throwable catch.
                    checkCancelled();

                    constructConnection(socket);
                }
            }
            catch (final java.net.SocketException ex)
            {
                DebugUtilities.printTrace("ServerSocket was closed.");
            }
            catch (final Throwable ex)
            {
                DebugUtilities.printException("Unexpected exception", ex);
            }
            finally
            {
                // Always runs, so the server socket is closed and mRunning is cleared however the
                // loop ends.
                cleanUp();

                mRunning = false;
            }
        }

        /**
         * Synchronized with cancel() and isConnectionOpen(), so replacing and closing the
         * connection cannot interleave. The old connection is closed before the new one replaces
         * it, keeping at most one open.
         */
        private synchronized void constructConnection(final Socket socket) throws IOException
        {
            if (mConnection != null)
            {
                mConnection.close();
            }

            mConnection = Connection.create(socket, mMethodReportingInterface, new SerializingExecutorInvoker());
        }

        public void cancel()
        {
            // Makes repeated cancel() calls, including stop() after a cancel, return without
            // further work.
            if (mCancelled)
            {
                return;
            }
            mCancelled = true;
            // The server socket is closed first so no new client can be accepted after the current
            // connection is closed below.
            cleanUp();

            synchronized (this)
            {
                if (mConnection != null)
                {
                    mConnection.close();
                }
            }
        }

        /**
         * The library user can call this method to run actions. See the {@link IvAction} interface for more details.
         * 
         * @param action
         *            the action to run. See the {@link IvAction} interface for more details.
         * 
         * @return the result of the execution
         * @throws Connection.DisconnectException
         * @throws ExecutionException
         * @throws InterruptedException
         *             An {@link IOException} is thrown if a connection has not yet been established.
         */
        public Serializable doAction(final IvAction action) throws Connection.DisconnectException, ExecutionException, InterruptedException,
                Connection.TimeoutException
        {
            // The volatile field is read once so that the null check and the call use the same
            // connection even if a new client replaces it meanwhile.
            final Connection connection = mConnection;
            if (connection == null)
            {
                // The helper always throws. The leading throw only satisfies the compiler, and the
                // IOException leaves this method even though doAction() does not declare it.
                throw this.<RuntimeException> rethrowUnchecked(new IOException("No connection has been established yet.")
                {
                });
            }

            DebugUtilities.printTrace("Calling the connection's doit() on: " + action.getClass().getName());
            return connection.doIt(action);
        }

        /**
         * Throws the given exception without requiring it to be declared.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable throwable) throws T
        {
            // Because of type erasure the cast to T does nothing at runtime, so the checked
            // throwable propagates unchanged and nothing is ever returned.
            throw (T) throwable;
        }

        private void checkCancelled()
        {
            if (mCancelled)
            {
                throw new CancellationException("User Cancelled.");
            }
        }

        private void cleanUp()
        {
            try
            {
                if (mServerSocket != null)
                {
                    // todo it is not important if we call close twice...but it would be best if we didn't
                    mServerSocket.close();
                }

            }
            catch (final IOException ex)
            {
                DebugManager.getDefault().printException("Could not close socket.", ex);
            }
        }

        /**
         * @return true if a connection exists and has not been closed.
         */
        public synchronized boolean isConnectionOpen()
        {
            if (mConnection == null)
            {
                return false;
            }

            return !mConnection.isClosed();
        }
    }
}
