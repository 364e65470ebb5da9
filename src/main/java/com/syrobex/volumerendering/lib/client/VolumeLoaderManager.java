/*
 * Keeps one VolumeLoadOperationManager per dataset, created on the first loadVolume call for that
 * dataset and reused on later calls, which only run doLoad again. A static map from instance UID
 * to dataset is shared by every instance of this class. As a VolumeRenderingService listener, it
 * marks sources invalid when a location is lost and requests reloads when it returns. Closing this
 * manager or removing a dataset closes the matching load operation managers, drops the UIDs and
 * releases the datasets' volume data contexts. The constructor and loadVolume first call
 * ensureThreadContext on the supplied ThreadContext.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.volumerendering.lib.lookup.VolumeRenderingServiceLocation;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is a convenient class for the client component(s).
 * <p>
 * It keeps one {@link VolumeLoadOperationManager} per {@link VolumeSourceDataset}
 * and provides access to volumes at user level.
 * <p>
 * If the client requests to load the same dataset repeatedly (fairly common for
 * MPR and view 3D renderers), the existing load operation manager of that dataset
 * is reused.
 * <p>
 * closing this manager will close all the load operation managers created by this manager.
 */
public class VolumeLoaderManager implements VolumeRenderingService.Listener {
    /**
     * Supplies what this manager builds on: loading strategies, VRS list finders for new load
     * operation managers, and services per location; its session id is what getSessionId returns.
     */
    public interface Provider extends ServiceChooser.SessionIdProvider {
        VolumeLoadingStrategy findStrategy(ConnectionParameters volumeLocation,
                VolumeSourceDataset volumeDataset);

        VolumeLoadOperationManagerVrsListFinder createVrsListFinder(
                VolumeLoaderManager volumeLoaderManager, VolumeSourceDataset volumeDataset);

        VolumeRenderingService createVolumeRenderingService(ConnectionParameters location);
    }

    public interface ThreadContext {
        void ensureThreadContext();

        void invokeNowOrLater(Runnable r);

        Invoker getInvoker();
    }

    /**
     * Static, so setLocalPort changes the port for every manager, and getVolumeLocation reads it
     * on each call.
     */
    private static int mLocalPort = 6778; // Default local VolumeService port.

    public static void setLocalPort(int port) {
        mLocalPort = port;
    }

    public int getLocalPort() {
        return mLocalPort;
    }

    private final String mUserName;
    private final URL mBaseUrl;
    private final ServiceChooser mServiceChooser;
    private final Provider mProvider;
    private final ThreadContext mThreadContext;

    public VolumeLoaderManager(String userName, URL accessClientBaseUrl,
            ServiceChooser serviceChooser, Provider provider, ThreadContext threadContext) {
        // Runs before any field is set, so a constructor call from the wrong thread context is
        // handled first.
        threadContext.ensureThreadContext();
        mUserName = userName;
        mBaseUrl = accessClientBaseUrl;
        mProvider = provider;
        mThreadContext = threadContext;
        mServiceChooser = serviceChooser;
    }

    public ThreadContext getThreadContext() {
        return mThreadContext;
    }

    public String getSessionId() {
        return mProvider.getSessionId();
    }

    public String getUserName() {
        return mUserName;
    }

    public URL getBaseUrl() {
        return mBaseUrl;
    }

    public ServiceChooser getServiceChooser() {
        return mServiceChooser;
    }

    /**
     * Close this manager and all its load operation managers.
     */
    public void close() {
        // Each operation manager is closed and its dataset released inside the loop, and the map
        // is cleared only afterwards, so the map is not changed while it is being iterated.
        for (VolumeLoadOperationManager loadOperationManager : mVolumeLoadOperationManagers.values()) {
            loadOperationManager.close();
            releaseVolumeDataContext(loadOperationManager.getVolumeSourceDataset());
        }
        mVolumeLoadOperationManagers.clear();
    }

    public interface ProgressCallListener {
        void setProgress(double proportionCompleted, String message);

        void handleException(Exception exp);
    }

    public void loadVolume(VolumeSourceDataset volumeSourceDataset,
            ProgressCallListener progressCallListener) {
        mThreadContext.ensureThreadContext();
        final String uid = volumeSourceDataset.getInstanceUid();
        // The first dataset registered under a UID stays; a later dataset with the same UID does
        // not replace it. ConcurrentHashMap throws NullPointerException on a null UID.
        if (!mUidToSourceDataset.containsKey(uid))
            mUidToSourceDataset.put(uid, volumeSourceDataset);
        // Keyed by the dataset itself, so a repeated request for the same dataset, as MPR and 3D
        // views often make, reuses the existing manager and its VRS list finder.
        VolumeLoadOperationManager vrsOperationManager = mVolumeLoadOperationManagers.get(volumeSourceDataset);
        if (vrsOperationManager == null) {
            vrsOperationManager = new VolumeLoadOperationManager(this,
                    volumeSourceDataset,
                    mProvider.createVrsListFinder(this, volumeSourceDataset));
            mVolumeLoadOperationManagers.put(volumeSourceDataset, vrsOperationManager);
        }

        vrsOperationManager.doLoad(progressCallListener);
    }

    public void removeDataset(VolumeSourceDataset dataset) {
        // Removing before closing keeps the closed manager out of the map; the data context is
        // released even when no manager was registered for the dataset.
        VolumeLoadOperationManager vrsOperationManager = mVolumeLoadOperationManagers.remove(dataset);
        if (vrsOperationManager != null)
            vrsOperationManager.close();

        releaseVolumeDataContext(dataset);
    }

    /**
     * Release the volume data context of the dataset and forget its instance UID.
     *
     * @param dataset
     */
    private void releaseVolumeDataContext(VolumeSourceDataset dataset) {
        mUidToSourceDataset.remove(dataset.getInstanceUid());
        dataset.releaseVolumeDataContext();
    }

    /**
     * Marks the source of every dataset loaded at the given location as invalid.
     *
     * @param volumeLocation
     */
    @Override
    public void invalidateAllSources(ConnectionParameters volumeLocation) {
        if (mVolumeLoadOperationManagers.isEmpty()) {
            return;
        }
        for (VolumeSourceDataset dataset : mVolumeLoadOperationManagers.keySet()) {
            VolumeDataContext context = dataset.getVolumeDataContext();
            if (context == null) continue;
            // Exact equality is used here, unlike the weak match in reloadAllSources, and datasets
            // without a context are skipped rather than touched.
            if (context.getLocation().equals(volumeLocation)) {
                dataset.markSourceInvalid();
            }
        }
        assert mProvider != null : "VolumeLoaderManager was closed!";
    }

    /**
     * Requests a reload of every usable dataset that has no volume data context
     * or is loaded at a location weakly equal to the given one.
     *
     * @param volumeLocation
     */
    @Override
    public void reloadAllSources(ConnectionParameters volumeLocation) {
        if (mVolumeLoadOperationManagers.isEmpty()) {
            return;
        }
        for (VolumeSourceDataset dataset : mVolumeLoadOperationManagers.keySet()) {
            VolumeDataContext context = dataset.getVolumeDataContext();
            // A dataset with no context is reloaded, as is one whose location weakly matches; any
            // other dataset is skipped. requestReload then drops sources that are not usable.
            if (context != null && !context.getLocation().weakEquals(volumeLocation)) {
                continue;
            }
            requestReload(dataset);
        }
        assert mProvider != null : "VolumeLoaderManager was closed!";
    }

    /**
     * Try to reload the source.
     * The reload check is queued as a request of the {@link VolumeRenderingServiceManager}.
     *
     * @param volumeSourceDataset
     */
    public void tryReloadSourceDataset(final VolumeSourceDataset volumeSourceDataset, final AtomicInteger reloadCounter) {
        // When the service manager is not running, nothing is queued and the counter is left
        // unchanged.
        if (!VolumeRenderingServiceManager.isRunning()) {
            return;
        }
        // The counter counts queued checks: it goes up here and down when each check runs. For
        // example, three calls make it 3; the first two checks see 2 and 1, so for a local
        // location they return, and only the third, which sees 0, asks the strategy.
        reloadCounter.addAndGet(1);
        VolumeRenderingServiceManager.addRequest(new Runnable() {
            @Override
            public void run() {
                reloadCounter.decrementAndGet();
                VolumeDataContext volumeDataContext = volumeSourceDataset.getVolumeDataContext();
                // A dataset that no longer has a volume data context is not reloaded.
                if (volumeDataContext == null) {
                    return;
                }
                ConnectionParameters volumeLocation = volumeDataContext.getLocation();
                if (reloadCounter.get() > 0 && volumeLocation.isLocal()) {
                    return;
                }
                // The strategy is looked up again for the current location, so the decision
                // follows where the dataset is loaded now.
                if (mProvider.findStrategy(volumeLocation, volumeSourceDataset).needsVolumeReload()) {
                    volumeSourceDataset.requestReload();
                }
            }
        });
    }

    /**
     * Builds a new set on each call, holding the datasets whose context location equals the given
     * one exactly; it is empty when there are none.
     */
    public Set getVolumeSourceDatasets(ConnectionParameters volumeLocation) {
        Set volumeDatasets = new HashSet();
        for (VolumeSourceDataset dataset : mVolumeLoadOperationManagers.keySet()) {
            VolumeDataContext context = dataset.getVolumeDataContext();
            if (context == null) continue;
            if (context.getLocation().equals(volumeLocation)) {
                volumeDatasets.add(dataset);
            }
        }
        return volumeDatasets;
    }

    /**
     * Static and concurrent, so getVolumeSourceDataset works from any thread and across all
     * managers; an unknown UID yields null.
     */
    private static Map mUidToSourceDataset = new ConcurrentHashMap();

    public static VolumeSourceDataset getVolumeSourceDataset(String sopInstanceUid) {
        return (VolumeSourceDataset) mUidToSourceDataset.get(sopInstanceUid);
    }

    public VolumeLoadingStrategy findStrategy(
            ConnectionParameters location,
            VolumeSourceDataset dataset) {
        return mProvider.findStrategy(location, dataset);
    }

    public VolumeRenderingService createVolumeRenderingService(ConnectionParameters location) {
        return mProvider.createVolumeRenderingService(location);
    }

    public ConnectionParameters getVolumeLocation(VolumeRenderingServiceLocation location) {
        // A null location means the local service on the static local port; otherwise the given
        // host is used with that same port.
        if (location == null) {
            return new ConnectionParameters(getLocalPort(), mProvider);
        }
        return new ConnectionParameters(location.getLocation(), getLocalPort(), mProvider);
    }

    private void requestReload(VolumeSourceDataset volumeSourceDataset) {
        // Sources that are not usable are left alone.
        if (!volumeSourceDataset.isSourceUsable()) {
            return;
        }
        volumeSourceDataset.requestReload();
    }

    /**
     * Entries are added only in loadVolume and removed in removeDataset and close; the listener
     * callbacks only read it.
     */
    private Map<VolumeSourceDataset, VolumeLoadOperationManager> mVolumeLoadOperationManagers =
            new HashMap<VolumeSourceDataset, VolumeLoadOperationManager>();
}
