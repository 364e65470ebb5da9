/*
 * Drives loading of one volume dataset onto a local rendering service, a list of remote ones, or
 * both, and reports progress and failure to listeners. doLoad starts a local request and fetches
 * the remote list in the background; remote locations are then tried one at a time, and each
 * failure moves on to the next. Listener callbacks come from other threads and are passed to the
 * thread context with invokeNowOrLater, while the public entry points must already run there.
 * mStrategyList holds one strategy per location with a load in flight. Its being empty is the test
 * for "nothing in flight".
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.volumerendering.lib.logging.Logger;
import com.syrobex.volumerendering.lib.logging.VolumeLoadMessage;
import com.syrobex.volumerendering.lib.lookup.VolumeRenderingServiceLocation;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class VolumeLoadOperationManager implements VolumeLoadOperation.Listener {
    /**
     * Volatile because callback threads read it before switching to the thread context.
     */
    private volatile VolumeSourceDataset mVolumeSourceDataset;
    /**
     * Entries are added in requestVolumeLoad and removed on success, exception and finally, so
     * size() == 0 means no load is in flight.
     */
    private final VolumeLoadOperationManagerVolumeLoadingStrategies mStrategyList = new VolumeLoadOperationManagerVolumeLoadingStrategies();
    /**
     * Filled by doLoad and cleared by handleFinally once the load has settled.
     */
    private final VolumeLoadOperationManagerCallListenerLinkedList mCallListeners = new VolumeLoadOperationManagerCallListenerLinkedList();
    private final VolumeLoaderManager.ThreadContext mThreadContext;

    private final ServiceChooser mServiceChooser;

    private final VolumeLoadOperationManagerVrsListFinder mVrsListFinder;

    /**
     * Both flags start from the ServiceChooser and can be changed later through the setters;
     * doLoad fails at once when both are false.
     */
    private boolean mCanUseLocalVrs;
    private boolean mCanUseRemoteVrs;

    /**
     * Set when a local load fails with an IOException or VolumeLoadingException, and read in
     * handleFinally to start the local load again.
     */
    private boolean mRestartLocalLoad = false;
    /**
     * Makes repeated doLoad calls join the running load instead of starting a second one.
     */
    private boolean mLoadInitiated = false;

    /**
     * Remote fallback cursor; each remote failure takes the next location until hasNext() is
     * false.
     */
    private Iterator<VolumeRenderingServiceLocation> mVrsIterator;
    private List<VolumeRenderingServiceLocation> mVrsList;

    /**
     * Only rises through setProgress; it is reset to 0 directly in startLoad and on a local
     * restart.
     */
    private volatile double mProgress = 0.0;
    private volatile String mCurrentOperation = "";

    /**
     * Default rule: accept the new context if the dataset has none. If the current one is
     * released, or is remote while the new one is local, release it and accept the new one.
     * Otherwise keep the current one: a remote result arriving after a local one returns false.
     */
    private volatile VolumeLoadOperationManagerPreferVolumeFrom mPreferVolumeFrom = new VolumeLoadOperationManagerPreferVolumeFrom() {
        @Override
        public boolean call(VolumeDataContext volumeDataContext, VolumeSourceDataset volumeSourceDataset) {
            VolumeDataContext sourceVolumeDataContext = volumeSourceDataset.getVolumeDataContext();
            if (sourceVolumeDataContext != null) {
                if (sourceVolumeDataContext.isReleased() || (sourceVolumeDataContext.isRemote() && !volumeDataContext.isRemote())) {
                    volumeSourceDataset.releaseVolumeDataContext();
                    return true;
                }
                return false;
            }
            return true;
        }
    };

    private final VolumeLoaderManager mVolumeLoaderManager;

    private boolean mIsClosed = false;

    /**
     * Must run on the loader manager's thread context. Local use depends on the dataset, remote
     * use does not.
     */
    public VolumeLoadOperationManager(VolumeLoaderManager volumeLoaderManager, VolumeSourceDataset volumeSourceDataset, VolumeLoadOperationManagerVrsListFinder vrsListFinder) {
        mThreadContext = volumeLoaderManager.getThreadContext();
        mThreadContext.ensureThreadContext();
        mVolumeLoaderManager = volumeLoaderManager;
        mVolumeSourceDataset = volumeSourceDataset;
        mVrsListFinder = vrsListFinder;
        mServiceChooser = mVolumeLoaderManager.getServiceChooser();
        mCanUseLocalVrs = mServiceChooser.useLocalVrs(mVolumeSourceDataset);
        mCanUseRemoteVrs = mServiceChooser.useRemoteVrs();
    }

    public VolumeSourceDataset getVolumeSourceDataset() {
        return mVolumeSourceDataset;
    }

    public VolumeLoaderManager getVolumeLoaderManager() {
        return mVolumeLoaderManager;
    }

    public VolumeLoadOperationManagerPreferVolumeFrom getPreferVolumeFrom() {
        return mPreferVolumeFrom;
    }

    public void setPreferVolumeFrom(VolumeLoadOperationManagerPreferVolumeFrom preferVolumeFrom) {
        mPreferVolumeFrom = preferVolumeFrom;
    }

    /**
     * True only after a non-empty remote list arrives; every later list result clears it first.
     */
    public boolean hasVrsList() {
        return mVrsList != null;
    }

    /**
     * A listener is registered only while no live volume context exists, so a caller whose volume
     * is already loaded receives no callbacks. A call made during a running load only adds its
     * listener.
     */
    public void doLoad(VolumeLoaderManager.ProgressCallListener progressCallListener) {
        mThreadContext.ensureThreadContext();

        if (mIsClosed) {
            return;
        }

        VolumeDataContext volumeDataContext = mVolumeSourceDataset.getVolumeDataContext();
        if (volumeDataContext == null || volumeDataContext.isReleased()) {
            mCallListeners.add(progressCallListener);
        }

        if (!mCanUseLocalVrs && !mCanUseRemoteVrs) {
            // A null location skips the remote and local branches of handleException, so the
            // listeners are told whenever no context is live and nothing is in flight.
            handleException(null, new Exception("Cannot use a remote VRS or a local VRS!"));
            return;
        }

        if (!mLoadInitiated) {
            startLoad();
        }
    }

    /**
     * Returns false only when the strategy asks for a reload, after the context just adopted has
     * been released again; in that case the strategy stays registered. Otherwise it returns true.
     */
    @Override
    public boolean handleSuccess(ConnectionParameters volumeLocation, VolumeDataContext volumeDataContext) {
        VolumeLoadingStrategy strategy = mStrategyList.get(volumeLocation);
        assert strategy != null;
        // If the preference rule keeps the existing context, the incoming volume is released, and
        // a failure there is only printed.
        if (!mPreferVolumeFrom.call(volumeDataContext, mVolumeSourceDataset)) {
            try {
                volumeDataContext.releaseVolume();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        // Progress 1 cannot be lowered by any later setProgress call, so "Done" stays shown.
        setProgress(1, "Done");
        mVolumeSourceDataset.setVolumeDataContext(volumeDataContext, strategy);

        if (strategy.needsVolumeReload()) {
            mVolumeSourceDataset.releaseVolumeDataContext();
            return false;
        }

        mStrategyList.remove(volumeLocation);
        return true;
    }

    @Override
    public void handleException(final ConnectionParameters volumeLocation, final Exception exception) {
        Runnable handleException = new Runnable() {
            @Override
            public void run() {
                if (volumeLocation != null) {
                    mStrategyList.remove(volumeLocation);
                }
                if (volumeLocation == null || !volumeLocation.isLocal()) {
                    if (mVrsIterator != null && mVrsIterator.hasNext()) {
                        requestVolumeLoad(mVrsIterator.next());
                        return;
                    }
                } else if (exception instanceof IOException || exception instanceof VolumeLoadingException) {
                    mRestartLocalLoad = true;
                    if (mStrategyList.size() == 0) {
                        // Assigned directly because setProgress ignores values below the current
                        // progress, so passing 0.0 alone would not lower it.
                        mProgress = 0.0;
                        setProgress(0.0, "Restarting Local Volume Rendering Service");
                    }
                    return;
                }

                VolumeDataContext volumeDataContext = mVolumeSourceDataset.getVolumeDataContext();
                if ((volumeDataContext == null || volumeDataContext.isReleased()) && mStrategyList.size() == 0) {
                    for (VolumeLoaderManager.ProgressCallListener callListener : mCallListeners) {
                        callListener.handleException(exception);
                    }
                }
            }
        };
        mThreadContext.invokeNowOrLater(handleException);
    }

    @Override
    public void handleCancel(ConnectionParameters volumeLocation) {
        //nothing to clean up
    }

    @Override
    public void handleFinally(final ConnectionParameters volumeLocation) {
        assert volumeLocation != null;
        Runnable handleFinally = new Runnable() {
            @Override
            public void run() {
                mStrategyList.remove(volumeLocation);
                if (!mIsClosed && volumeLocation.isLocal() && mRestartLocalLoad) {
                    mRestartLocalLoad = false;
                    Logger.getGlobalLogger().log("441fc175-44bc-488f-b132-8f7d70861580"/*UUID*/, VolumeLoadMessage.RESTART_LOAD_ON_LOCAL, mVolumeLoaderManager.getSessionId(), mVolumeSourceDataset.getInstanceUid());
                    startLocalLoad();
                } else if (mVolumeSourceDataset.getVolumeDataContext() != null || mStrategyList.size() == 0) {
                    mCallListeners.clear();
                    mLoadInitiated = false;
                }
            }
        };
        mThreadContext.invokeNowOrLater(handleFinally);

        // Called on the current thread right after the cleanup runnable is handed to the thread
        // context.
        VolumeRenderingServiceManager.disconnectFromVrs(volumeLocation, mVolumeLoaderManager);
    }

    @Override
    public void setProgress(double newProgress, final String newOperation) {
        if (newProgress > mProgress) {
            mProgress = newProgress;
            mCurrentOperation = newOperation;
        }

        final double progress = mProgress;
        final String operation = mCurrentOperation;
        Runnable setProgress = new Runnable() {
            @Override
            public void run() {
                mVolumeSourceDataset.setFractionDone(progress);
                for (VolumeLoaderManager.ProgressCallListener callListener : mCallListeners) {
                    callListener.setProgress(mProgress, operation);
                }
            }
        };
        mThreadContext.invokeNowOrLater(setProgress);
    }

    /**
     * Cancels every strategy still in flight. doLoad returns early while closed, and only
     * startLoad, reached through doLoad, clears the flag, so a closed manager starts no new load.
     */
    public void close() {
        mThreadContext.ensureThreadContext();
        mIsClosed = true;

        if (mStrategyList.size() == 0) {
            return;
        }

        for (VolumeLoadingStrategy strategy : mStrategyList.values()) {
            VolumeRenderingServiceManager.cancelLoad(strategy);
        }
    }

    @Override
    public boolean loadVolumeFromVrs(ConnectionParameters volumeLocation) {
        VolumeDataContext volumeDataContext = mVolumeSourceDataset.getVolumeDataContext();
        if (volumeDataContext != null) {
            if (volumeLocation.equals(volumeDataContext.getLocation())) {
                VolumeLoadingStrategy strategy = mStrategyList.get(volumeLocation);
                assert strategy != null;
                if (strategy.needsVolumeReload()) {
                    mVolumeSourceDataset.releaseVolumeDataContext();
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public VolumeLoadingStrategy getVolumeLoadingStrategy(ConnectionParameters location) {
        return mStrategyList.get(location);
    }

    /**
     * The local request is issued before the remote list fetch begins.
     */
    private void startLoad() {
        mThreadContext.ensureThreadContext();
        mProgress = 0.0;

        mIsClosed = false;
        mLoadInitiated = true;
        startLocalLoad();
        startRemoteLoad();
    }

    private void startRemoteLoad() {
        VolumeDataContext volumeDataContext = mVolumeSourceDataset.getVolumeDataContext();
        // A live remote context makes fetching the remote list pointless.
        boolean hasRemoteVolumeDataContext = volumeDataContext != null && volumeDataContext.isRemote() && !volumeDataContext.isReleased();

        if (mCanUseRemoteVrs && !hasRemoteVolumeDataContext) {
            // Fetches the list asynchronously and hands the thread context's invoker to
            // CallableUtilities.execute for the callback.
            CallableUtilities.execute(mVrsListFinder, setVrsListAndStartLoad(), mThreadContext.getInvoker());
        }
    }

    private void startLocalLoad() {
        if (mCanUseLocalVrs && !isVolumeLoadedOnLocalVrs()) {
            // A null blacklist location selects the local connection, as the assertion in
            // requestVolumeLoad checks.
            requestVolumeLoad(null);
        }
    }

    private boolean isVolumeLoadedOnLocalVrs() {
        VolumeDataContext volumeDataContext = mVolumeSourceDataset.getVolumeDataContext();
        return (volumeDataContext != null && !volumeDataContext.isRemote() && !volumeDataContext.isReleased());
    }

    private void requestVolumeLoad(VolumeRenderingServiceLocation blackListLocation) {
        mThreadContext.ensureThreadContext();
        // A null argument yields local connection parameters, and a remote location yields remote
        // ones.
        ConnectionParameters volumeLocation = mVolumeLoaderManager.getVolumeLocation(blackListLocation);
        assert (blackListLocation == null && volumeLocation.isLocal())
                || (blackListLocation != null && !volumeLocation.isLocal()) : "VrsLocation is not correct for volume location of the load.";

        // Stops a second load on a location that already has one in flight. A null strategy from
        // the service manager is not recorded.
        if (!mStrategyList.containsKey(volumeLocation)) {
            VolumeLoadingStrategy strategy = VolumeRenderingServiceManager.requestVolumeLoad(mVolumeLoaderManager, volumeLocation, mVolumeSourceDataset, this);
            if (strategy != null) {
                mStrategyList.put(volumeLocation, strategy);
            }
        }
    }

    private CallListener<List<VolumeRenderingServiceLocation>> setVrsListAndStartLoad() {
        return new CallAdapter<List<VolumeRenderingServiceLocation>>() {
            @Override
            public void handleException(Exception exception) {
                VolumeLoadOperationManager.this.handleException(null, exception);
            }

            @Override
            public void handleSuccess(List<VolumeRenderingServiceLocation> volumeRenderingServiceLocations) {
                // Clears any earlier list so that an empty or rejected result leaves no stale
                // remote locations to fall back on.
                mVrsList = null;
                mVrsIterator = null;

                if (canPerformRemoteLoad(volumeRenderingServiceLocations)) {
                    mVrsList = volumeRenderingServiceLocations;
                    mVrsIterator = mVrsList.iterator();
                    requestVolumeLoad(mVrsIterator.next());
                }
            }

            private boolean canPerformRemoteLoad(List<VolumeRenderingServiceLocation> volumeRenderingServiceLocations) {
                if (!mIsClosed && volumeRenderingServiceLocations != null && !volumeRenderingServiceLocations.isEmpty()) {
                    return true;
                }
                // With no remote locations, failure is reported only if local use is also off,
                // since a local load may still succeed.
                if (!mIsClosed && !mCanUseLocalVrs) {
                    handleException(new Exception("No remote VRS is available!"));
                }
                return false;
            }
        };
    }

    /**
     * Affects only later doLoad and startLoad checks, not loads already in flight.
     */
    public void setCanUseRemoteVrs(boolean canUseRemoteVrs) {
        mCanUseRemoteVrs = canUseRemoteVrs;
    }

    public boolean canUseRemoteVrs() {
        return mCanUseRemoteVrs;
    }

    public void setCanUseLocalVrs(boolean canUseLocalVrs) {
        mCanUseLocalVrs = canUseLocalVrs;
    }

    public boolean canUseLocalVrs() {
        return mCanUseLocalVrs;
    }
}
