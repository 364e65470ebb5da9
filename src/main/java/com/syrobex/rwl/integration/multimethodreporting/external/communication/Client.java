/*
 * Connects to a reporting application on the local machine over a socket and offers one blocking
 * method for each remote operation. connect must run first. It retries until the port accepts or
 * the timeout passes, then builds a Connection that runs incoming calls against the IvCommunicator
 * on the event-thread invoker. Each public operation wraps its arguments in an
 * ExternalApplicationAction and sends it through invokeOnServer, turning any
 * CommunicationException into a MultiMethodReportingException. Operations that return data cast
 * the serialized answer to the expected type.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodConfirmation;
import com.syrobex.rwl.integration.multimethodreporting.OrderInfo;
import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodReportingException;
import com.syrobex.rwl.integration.multimethodreporting.template.MatchingTemplateInformation;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class Client {
    /**
     * Port on the loopback address; it is used for every connect attempt.
     */
    private final int mPort;
    /**
     * Callback passed to the Connection; actions sent by the other side are executed against it.
     */
    private final IvCommunicator mIvCommunicator;
    /**
     * Set once by connect; volatile so threads that later call invokeOnServer or close see the
     * Connection built on the connecting thread.
     */
    private volatile Connection mConnection;
    /**
     * Becomes true only after the Connection exists, so a failed connect can be retried and a
     * second successful one is refused.
     */
    private boolean mInitialized;

    public Client(IvCommunicator ivCommunicator, int port) {
        mPort = port;
        mIvCommunicator = ivCommunicator;
    }

    /**
     * Blocks until the connection is done.
     */
    public void connect(int timeoutMs) throws CommunicationException {
        // A repeated call is refused with IllegalStateException before the try, so it is not
        // wrapped as a CommunicationException.
        if (mInitialized) {
            throw new IllegalStateException("This has already been connected.");
        }
        DebugManager.getDefault().printTrace("MultiMethod client connecting to port: " + mPort);
        try {
            // Only the local machine is contacted; the port alone chooses the peer.
            InetAddress address = InetAddress.getByName("127.0.0.1");
            //blocks until the connection is done.
            Socket socket = connect(timeoutMs, address);
            DebugManager.getDefault().printTrace("Got a connection to " + address + " on port: " + mPort + "."
                    + " Creating the communication streams.");
            // From here on, calls arriving from the peer run on the event-thread invoker with
            // mIvCommunicator as their callback.
            mConnection = Connection.create(socket, mIvCommunicator, Invoker.EVENT_THREAD_INVOKER);
            mInitialized = true;

        } catch (Exception ex) {
            // Every failure lands here and is wrapped once more, with the original reason kept as
            // the cause: the retry timeout, an interrupt during the retry sleep, or an error while
            // setting up the streams.
            throw new CommunicationException("Could not connect to server", ex);
        }
    }

    public Serializable invokeOnServer(ExternalApplicationAction action) throws CommunicationException {
        try {
            // Blocks until the peer answers. A Connection.TimeoutException is already a
            // CommunicationException, so it passes through without being caught below.
            return mConnection.doIt(action);
        } catch (ExecutionException ex) {
            // A CommunicationException carried as the cause is rethrown as it is, so callers see
            // its original type; any other cause is wrapped.
            if (ex.getCause() instanceof CommunicationException) {
                throw (CommunicationException) ex.getCause();
            } else {
                throw new CommunicationException("Could not invoke action server.", ex);
            }
        } catch (InterruptedException ex) {
            throw new CommunicationException("Could not invoke action server. Client has been interrupted.", ex);
        } catch (Connection.DisconnectException disconnEx) {
            throw new CommunicationException("Could not invoke action server because we've disconnected.", disconnEx);
        }
    }

    public void close() {
        // Delegates to Connection.close, which sends a disconnect and does nothing once the
        // connection is closed; connect must have succeeded first.
        mConnection.close();
    }

    public boolean isClosed() {
        return mConnection.isClosed();
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public boolean isConnected() {
        // Checks mInitialized first, so this can be called before connect, when there is no
        // Connection yet.
        return mInitialized && !isClosed();
    }

    public void setCurrent(UniversalWorkflowItemId itemId) throws MultiMethodReportingException {
        try {
            invokeOnServer(new SetCurrentOrderAction(itemId));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public void exit() throws MultiMethodReportingException {
        try {
            invokeOnServer(new ExitAction());
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public void hello() throws MultiMethodReportingException {
        try {
            invokeOnServer(new HelloAction());
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public void setOrderInformation(UniversalWorkflowItemId itemId, OrderInfo orderInfo, MatchingTemplateInformation autoContext)
            throws MultiMethodReportingException {
        try {
            invokeOnServer(new OrderInformationAction(itemId, orderInfo, autoContext));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public void discard(UniversalWorkflowItemId itemId) throws MultiMethodReportingException {
        try {
            invokeOnServer(new DiscardAction(itemId));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public MultiMethodConfirmation confirmClosing(UniversalWorkflowItemId itemId) throws MultiMethodReportingException {
        try {
            // The cast relies on the peer returning a MultiMethodConfirmation; a null answer
            // passes through as null.
            return (MultiMethodConfirmation) invokeOnServer(new ConfirmClosingAction(itemId));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public String finalizeReportText(UniversalWorkflowItemId itemId) throws MultiMethodReportingException {
        try {
            return (String) invokeOnServer(new FinalizeReportText(itemId));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public File finalizeDictation(UniversalWorkflowItemId itemId) throws MultiMethodReportingException {
        try {
            // Only a File's pathname is serialized, so this is the path the peer reported, and it
            // must be reachable from this process.
            return (File) invokeOnServer(new FinalizeDictation(itemId));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    private Socket connect(int timeout, InetAddress address) throws InterruptedException, CommunicationException {
        // Start of the deadline. It is checked only before each attempt, so an attempt that blocks
        // for up to timeout ms can end past it. With timeout 5000 and instant refusals, the loop
        // makes about 25 attempts, each followed by a 200 ms sleep.
        long time = System.currentTimeMillis();
        Socket s = null;
        while (true) {
            if (System.currentTimeMillis() > time + timeout) {
                throw new CommunicationException("Timeout while trying to connect. It took more then " + timeout + " ms "
                        + "to connect to " + address + " on port: " + mPort);
            }
            int retryDelayMs = 200;
            try {
                s = new Socket();
                // Each attempt gets a new Socket and may itself wait up to the full timeout for
                // the connection.
                s.connect(new InetSocketAddress(address, mPort), timeout);
                /*
                 * Socket timeout = max(communication timeout, 60 seconds).
                 *
                 * The socket timeout should never be lower than 1 minute!
                 */
                s.setSoTimeout(Math.max(timeout, (int) TimeUnit.MINUTES.toMillis(1)));
            } catch (IOException ex) {
                // Clearing s makes the check below sleep and retry instead of returning a socket
                // whose setup failed part way.
                s = null;
                /* Note: A message 'connection refused' should display here until the client is up.
                 */
                DebugManager.getDefault().printDebug("MMR cannot reach " + address + " on port: " + mPort + "."
                        + " Will try again in " + retryDelayMs + " ms");
            }
            // Leaves the loop only with a connected socket; otherwise it waits retryDelayMs and
            // tries again until the deadline check throws.
            if (s != null && s.isConnected()) {
                break;
            } else {
                // An interrupt during this sleep propagates as InterruptedException, which the
                // public connect wraps as a CommunicationException.
                Thread.sleep(retryDelayMs);
            }

        }
        return s;
    }

    public void setVisible(boolean b) throws MultiMethodReportingException {
        try {
            invokeOnServer(new SetVisible(b));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public void setSessionLocked(boolean b) throws MultiMethodReportingException {
        try {
            invokeOnServer(new SetSessionLocked(b));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public void setReportTemplates(List templates) throws MultiMethodReportingException {
        try {
            invokeOnServer(new SetReportTemplates(templates));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public void setQuickTexts(List<MultiModalQuickText> quickTexts) throws MultiMethodReportingException {
        try {
            invokeOnServer(new SetQuickTexts(quickTexts));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public void setPassword(String password) throws MultiMethodReportingException {
        try {
            invokeOnServer(new SetMModalPassword(password));
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }

    public void openAddWord() throws MultiMethodReportingException {
        try {
            invokeOnServer(new OpenAddWord());
        } catch (CommunicationException e) {
            throw new MultiMethodReportingException(e);
        }
    }
}
