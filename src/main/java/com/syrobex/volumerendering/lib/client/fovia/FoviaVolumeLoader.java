/*
 * Connects to a volume rendering service and loads volumes through the hdrc server context taken
 * from the connection's Fovia stream session. connect opens a ClientConnection, reads the server
 * context from its session and marks the loader connected. loadVolume then runs a blocking custom
 * load, and startLoadVolume starts a job and returns a monitor that polls progress and finishes
 * the load. Both paths serialize the loading parameters with the connection id and wrap the result
 * in a FoviaVolumeDataContext that points back at this loader. release waits until the reference
 * count drops to zero, then disconnects the server context and closes the client, and the loading
 * and release paths assert they run on the constructing thread.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import com.fovia.hdrc.hdrcJobInfo;
import com.fovia.hdrc.hdrcOctreeContext;
import com.fovia.hdrc.hdrcServerContext;
import com.fovia.hdrc.hdrcVolumeDataContext;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.volumerendering.lib.client.ClientConnection;
import com.syrobex.volumerendering.lib.client.ClientConnection.ClientConnectionFactory;
import com.syrobex.volumerendering.lib.client.ConnectionParameters;
import com.syrobex.volumerendering.lib.client.ProxyConnectionListener;
import com.syrobex.volumerendering.lib.client.ServiceChooser.SessionIdProvider;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeLoader;
import com.syrobex.volumerendering.lib.client.VolumeLoadingProgressMonitor;
import com.syrobex.volumerendering.lib.logging.Logger;
import com.syrobex.volumerendering.lib.logging.VolumeLoadMessage;
import com.syrobex.volumerendering.service.protocol.FoviaProtocolSerializer;
import com.syrobex.volumerendering.service.protocol.FoviaVolumeLoadException;
import com.syrobex.volumerendering.service.protocol.FoviaVolumeLoadException.FoviaError;
import com.syrobex.volumerendering.service.protocol.StreamType;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingException;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class FoviaVolumeLoader implements VolumeLoader {
    /**
     * The server reports job progress on a 0..100 scale, and dividing by this gives 0..1, so a
     * reported 50 becomes 0.5.
     */
    private static final double LOADING_COMPLETE_FOVIA_VALUE = 100.;
    /**
     * Load type code sent with both the blocking load and the job-based load.
     */
    private static final int CUSTOM_LOAD_TYPE = 1000;

    private final ProxyConnectionParameters mConnectionParameters;
    private final ProxyConnectionListener mConnectionListener;
    private final SessionIdProvider mSessionIdProvider;
    /**
     * Holds the current ClientConnection, or null before connect, after release, or after a failed
     * progress poll. It is a raw reference, so every read casts.
     */
    private AtomicReference mClient = new AtomicReference();
    /**
     * Lets only one connect call proceed at a time.
     */
    private AtomicBoolean mIsConnecting = new AtomicBoolean(false);
    /**
     * Set only at the end of a successful connect and cleared by release. isConnected also
     * requires a live client.
     */
    private AtomicBoolean mIsConnected = new AtomicBoolean(false);

    private volatile boolean mIsRemote = false;
    private volatile hdrcServerContext mServerContext = null;
    /**
     * Raised and lowered through incrementReference and decrementReference, and release waits
     * until it is zero or below.
     */
    private final AtomicInteger mRefCount = new AtomicInteger(0);
    /**
     * Id of the thread that built the loader, compared against the current thread in assertions.
     */
    private final long mThreadId;

    /**
     * The default provider asks the destination for its session id on every call instead of
     * capturing it once.
     */
    public FoviaVolumeLoader(final ProxyConnectionParameters destination, ProxyConnectionListener listener) {
        this(destination, listener, new SessionIdProvider() {
            @Override
            public String getSessionId() {
                return destination.getSessionId();
            }
        });
    }

    public FoviaVolumeLoader(ProxyConnectionParameters destination,
            ProxyConnectionListener listener,
            SessionIdProvider sessionIdProvider) {
        mThreadId = Thread.currentThread().getId();
        mConnectionParameters = destination;
        mConnectionListener = listener;
        mSessionIdProvider = sessionIdProvider;

        mIsRemote = !getConnectionParameters().isLocal();
    }

    @Override
    public final void incrementReference() {
        mRefCount.incrementAndGet();
    }

    @Override
    public final void decrementReference() {
        mRefCount.decrementAndGet();
    }

    public final int referenceCount() {
        return mRefCount.get();
    }

    @Override
    public final ConnectionParameters getConnectionParameters() {
        // A new object is built on every call, and it carries the provider so the session id is
        // resolved when it is needed.
        return new ConnectionParameters(mConnectionParameters.getDestinationHost(),
                mConnectionParameters.getDestinationPort(), mSessionIdProvider);
    }

    /**
     * A concurrent caller returns at once while another thread is connecting, without waiting, so
     * it may return before the connection exists. Any failure is rethrown as an IOException naming
     * the destination.
     */
    public void connect(ClientConnectionFactory clientConnectionFactory) throws IOException {
        if (!mIsConnecting.compareAndSet(false, true)) {
            return; // Someone else is connecting
        }
        try {
            if (isConnected()) {
                return;
            }
            ClientConnection newClient =
                    new ClientConnection(mConnectionParameters, mConnectionListener, clientConnectionFactory);
            newClient.connect();
            // The client is published before the session lookup because getFoviaClientSession
            // reads it from mClient.
            mClient.set(newClient);

            FoviaClientSession foviaClientSession = getFoviaClientSession();
            // Without a Fovia stream session mServerContext is left unchanged, yet the loader is
            // still marked connected.
            if (foviaClientSession != null) {
                mServerContext = foviaClientSession.getHdrcServerContext();
            }

            mIsConnected.set(true);
        } catch (Exception e) {
            throw new IOException("Unable to connect to VolumeRenderingService: " + mConnectionParameters, e);
        } finally {
            // Cleared even on failure so a later call can try again.
            mIsConnecting.set(false);
        }
    }

    @Override
    public VolumeDataContext loadVolume(VolumeLoadingParameters volumeLoadingParameters) throws IOException {
        assert mThreadId == Thread.currentThread().getId();

        if (!isConnected()) {
            throw new IOException("Not connected to a Fovia server.");
        }
        assert mClient != null;
        assert mServerContext != null;

        String payload = FoviaProtocolSerializer.serialize(volumeLoadingParameters, getConnectionId());
        hdrcVolumeDataContext dataset = mServerContext.loadCustomDataset(CUSTOM_LOAD_TYPE, payload);
        hdrcOctreeContext octreeContext = mServerContext.createOctree(dataset.getId(), 0);
        return new FoviaVolumeDataContext(this, dataset, octreeContext, volumeLoadingParameters.getDicomVolumeBounds(),
                null);
    }

    /**
     * The client's connection id may have to be waited for, so interruption and execution failures
     * are both turned into IOException.
     */
    private UUID getConnectionId() throws IOException {
        try {
            return ((ClientConnection) mClient.get()).getConnectionId();
        } catch (InterruptedException e) {
            throw new IOException("Cannot obtain a connectionId.", e);
        } catch (ExecutionException e) {
            throw new IOException("Cannot obtain a connectionId.", e);
        }
    }

    @Override
    public void release() throws IOException {
        assert mThreadId == Thread.currentThread().getId();

        if (!isConnected()) {
            return;
        }

        ClientConnection client = (ClientConnection) mClient.get();
        assert client != null;

        while (true) {
            int count = mRefCount.get();
            if (count <= 0) {
                break;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // pass
                }
            }
        }

        if (mServerContext != null) {
            mServerContext.disconnect();
        }
        client.close();
        // Clears the slot only if it still holds the client closed here.
        mClient.compareAndSet(client, null);
        mIsConnected.set(false);
        DebugManager.getDefault().printTrace("VolumeLoader disconnected from host: " + mConnectionParameters);
    }

    @Override
    public VolumeLoadingProgressMonitor startLoadVolume(final VolumeLoadingParameters loadingParams,
            final Runnable afterRelease) throws IOException {
        assert mThreadId == Thread.currentThread().getId();

        if (!isConnected()) {
            throw new IOException("Not connected");
        }
        assert mClient != null;

        // Log and fail early when there is no server context, so the failure is easier to diagnose.
        hdrcServerContext serverContext = getServerContext();
        if (null == serverContext) {
            String message =
                    " cannot connect to VRS to start a volume load due to a null hdrcServerContext.";
            Logger.getGlobalLogger().log("c10c74e4-2514-4efe-98aa-faa81e3f6d2a",
                    VolumeLoadMessage.LOAD_FAILED, loadingParams.getConnectionId().toString(),
                    loadingParams.getSeriesInstanceUid(), message);
            throw new IOException(message);
        }

        String payload = FoviaProtocolSerializer.serialize(loadingParams, getConnectionId());
        final long jobID = serverContext.startJobLoadCustomDataset(CUSTOM_LOAD_TYPE, payload);

        // The monitor's methods share the loader's thread assertion and its server context.
        return new VolumeLoadingProgressMonitor() {

            @Override
            public VolumeDataContext getVolumeDataContext() throws IOException, VolumeLoadingException {
                assert mThreadId == Thread.currentThread().getId();

                double progress = getProgress();
                if (progress != 1.0) {
                    throw new IllegalStateException("Cannot request a volume before the load is complete. "
                            + "Loading progress is " + progress);
                } else if (progress < 0) {
                    throw new IllegalStateException("Cannot finish loading with an error progress: " + progress);
                }

                hdrcVolumeDataContext dataset = mServerContext.finishJobCustomLoadDataset(jobID);
                hdrcOctreeContext octreeContext = mServerContext.createOctree(dataset.getId(), 0);
                return new FoviaVolumeDataContext(FoviaVolumeLoader.this, dataset, octreeContext,
                        loadingParams.getDicomVolumeBounds(), afterRelease);
            }

            @Override
            public double getProgress() throws IOException, VolumeLoadingException {
                assert mThreadId == Thread.currentThread().getId();

                if (!isConnected()) {
                    throw new IOException("Not connected to a Fovia server.");
                }
                try {
                    hdrcJobInfo jobInfo = getServerContext().getJobInfo(jobID);
                    if (jobInfo == null) {
                        throw new IOException("This dataset cannot be reformatted. Please contact your PACS "
                                + "Administrator.");
                    }
                    int errorCode = jobInfo.getErrorCode();
                    if (errorCode < 0) {
                        throw new FoviaVolumeLoadException(FoviaError.value(errorCode));
                    }
                    double progress = jobInfo.getProgress();
                    return progress / LOADING_COMPLETE_FOVIA_VALUE;
                } catch (IOException e) {
                    ClientConnection client = (ClientConnection) mClient.get();
                    assert client != null;
                    client.close();
                    mClient.compareAndSet(client, null);
                    throw e;
                }
            }
        };
    }

    @Override
    public final boolean isConnected() {
        // All three must hold: the flag is set, a client is present and that client reports itself
        // connected.
        return mIsConnected.get() && (mClient.get() != null) && ((ClientConnection) mClient.get()).isConnected();
    }

    public final hdrcServerContext getServerContext() {
        return mServerContext;
    }

    /**
     * Looks up the session for the Fovia stream type and casts it, so that session is expected to
     * be a FoviaClientSession.
     */
    private FoviaClientSession getFoviaClientSession() {
        ClientConnection client = (ClientConnection) mClient.get();
        assert client != null;
        return (FoviaClientSession) client.getStreamSession(StreamType.FOVIA_STREAM);
    }

    public ClientConnection getVolumeRenderingClient() {
        // Null when no client is held.
        return (ClientConnection) mClient.get();
    }

    public final boolean isRemote() {
        return mIsRemote;
    }

    public String getConnectionInfo() {
        return mConnectionParameters.toString();
    }
}
