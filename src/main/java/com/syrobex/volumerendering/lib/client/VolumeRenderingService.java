package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One volume rendering service (VRS) as the client sees it: its volume loader, the listeners of
 * its sources, and the checks of its connection. The VolumeRenderingServiceManager holds one per
 * location and uses it on its processing thread only.
 */
public abstract class VolumeRenderingService {
    public interface Listener {
        void invalidateAllSources(ConnectionParameters volumeLocation);

        /**
         * VolumeLoaderManager matches this location with weakEquals and also reloads datasets that
         * have no data context.
         */
        void reloadAllSources(ConnectionParameters volumeLocation);
    }

    /**
     * A listener of the availability of the volume rendering service.
     */
    public interface VrsMonitorListener {
        /**
         * This is called when the volume rendering service is available.
         */
        void vrsIsAvailable();

        /**
         * This is called when the volume rendering service is unavailable.
         *
         * @param exception The reason the service is unavailable.
         */
        void vrsIsUnavailable(Exception exception);
    }

    private final List mListeners = new CopyOnWriteArrayList();
    private final AtomicBoolean mIsClosed = new AtomicBoolean(false);
    private final AtomicBoolean mIsChecking = new AtomicBoolean(false);

    public abstract void connect() throws IOException;

    /**
     * The number of load operations that use the volume loader; the manager closes the service
     * when it drops to zero.
     */
    public abstract int referenceCount();

    public abstract VolumeLoader getVolumeLoader();

    public abstract void checkConnection() throws TimeoutException, UnknownHostException, IOException;

    public abstract boolean isAlive();

    public abstract void cancelLoad(String seriesInstanceUid);

    /**
     * Releases what the service holds; runs once, from close.
     */
    public abstract void doClose();

    public ConnectionParameters getConnectionParameters() {
        return getVolumeLoader().getConnectionParameters();
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public boolean isClosed() {
        return mIsClosed.get();
    }

    public final void close() {
        if (mIsClosed.compareAndSet(false, true)) {
            doClose();
            mListeners.clear();
        }
    }

    /**
     * Runs checkConnection on a pooled thread, so the processing thread is not held up by a
     * slow or absent server; a check still running is not started again. A failure is parked as
     * the global exception of this service's location.
     */
    public void checkConnectionNonBlocking() {
        if (isClosed() || !mIsChecking.compareAndSet(false, true)) {
            return;
        }
        CallableUtilities.getUnderlyingThreadCache().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    checkConnection();
                } catch (Exception e) {
                    VolumeRenderingServiceManager.setGlobalException(VolumeRenderingService.this,
                            new VolumeLoadingException("Cannot connect VolumeRenderingService for " + getConnectionParameters(), e));
                } finally {
                    mIsChecking.set(false);
                }
            }
        });
    }

    /**
     * Releases the volume loader; a failure is only logged, since the service is going away.
     */
    public void releaseVolumeLoader() {
        try {
            getVolumeLoader().release();
        } catch (IOException e) {
            DebugManager.getDefault().printException("Cannot release the volume loader of " + getConnectionParameters(), e);
        }
    }

    /**
     * Creates the listener told when the service becomes available or unavailable. It hands the
     * change to the processing thread: the load operations on the service's loader learn the
     * server status, and the listeners invalidate the sources loaded there when it is lost and
     * reload them when it comes back.
     */
    public static VrsMonitorListener createVrsMonitorListener(final VolumeRenderingService service) {
        return new VrsMonitorListener() {
            @Override
            public void vrsIsAvailable() {
                notifyServerStatus(service, true);
            }

            @Override
            public void vrsIsUnavailable(Exception exception) {
                DebugManager.getDefault().printWarning("VRS " + service.getConnectionParameters() + " is unavailable: " + exception);
                notifyServerStatus(service, false);
            }
        };
    }

    private static void notifyServerStatus(final VolumeRenderingService service, final boolean available) {
        Runnable notification = new Runnable() {
            @Override
            public void run() {
                VolumeRenderingServiceManager.setServerProcessStatus(service, available);
                ConnectionParameters location = service.getConnectionParameters();
                Iterator it = service.mListeners.iterator();
                while (it.hasNext()) {
                    Listener listener = (Listener)it.next();
                    if (available) {
                        listener.reloadAllSources(location);
                    } else {
                        listener.invalidateAllSources(location);
                    }
                }
            }
        };
        if (VolumeRenderingServiceManager.inProcessingThread()) {
            notification.run();
        } else if (VolumeRenderingServiceManager.isRunning()) {
            VolumeRenderingServiceManager.addRequest(notification);
        }
    }
}
