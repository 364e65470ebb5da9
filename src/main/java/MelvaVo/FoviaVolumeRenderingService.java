/*
 * Base for volume rendering services backed by a FoviaVolumeLoader, where subclasses supply the
 * connection factory. connect opens the loader only when the service is open and the loader is not
 * yet connected, then calls the onConnected hook. checkConnection is a health check: it tries to
 * connect, records a failure as the global exception, and reports any change in liveness to the
 * monitor listener.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.volumerendering.lib.client.ClientConnection;
import com.syrobex.volumerendering.lib.client.ProxyConnectionListener;
import com.syrobex.volumerendering.lib.client.ServiceChooser;
import com.syrobex.volumerendering.lib.client.VolumeLoader;
import com.syrobex.volumerendering.lib.client.VolumeRenderingService;
import com.syrobex.volumerendering.lib.client.VolumeRenderingServiceManager;
import com.syrobex.volumerendering.lib.client.fovia.FoviaVolumeLoader;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FoviaVolumeRenderingService extends VolumeRenderingService {
    /**
     * Last known liveness; it starts false so the first successful check reports the service as
     * available.
     */
    public final AtomicBoolean connectionAvailable = new AtomicBoolean(false);
    public volatile FoviaVolumeLoader volumeLoader;
    public final VrsMonitorListener monitorListener;

    public FoviaVolumeRenderingService(ProxyConnectionParameters connectionParameters, ProxyConnectionListener volumeLoaderListener, ServiceChooser.SessionIdProvider sessionIdProvider) {
        this.volumeLoader = new FoviaVolumeLoader(connectionParameters, volumeLoaderListener, sessionIdProvider);
        this.monitorListener = createVrsMonitorListener(this);
    }

    /**
     * Hook run after each successful connect; empty by default.
     */
    public void onConnected() {
    }

    public abstract ClientConnection.ClientConnectionFactory createConnectionFactory();

    @Override
    public final void connect() throws IOException {
        if (!isClosed() && !volumeLoader.isConnected()) {
            volumeLoader.connect(createConnectionFactory());
            onConnected();
        }
    }

    @Override
    public final int referenceCount() {
        return volumeLoader.referenceCount();
    }

    @Override
    public final VolumeLoader getVolumeLoader() {
        return this.volumeLoader;
    }

    @Override
    public void checkConnection() throws TimeoutException, UnknownHostException, IOException {
        try {
            connect();
        } catch (IOException ex) {
            VolumeRenderingServiceManager.setGlobalException(this, new VolumeLoadingException("Failed to connect to the VRS " + volumeLoader.getConnectionParameters(), ex));
        }
        boolean alive = volumeLoader.isConnected();
        // compareAndSet makes each transition report once: repeated failures after the first stay
        // silent until the service comes back, and repeated successes do not announce it again.
        if (!alive && connectionAvailable.compareAndSet(true, false)) {
            DebugManager.getDefault().printWarning("The Volume Rendering Service failed to respond to ping");
            monitorListener.vrsIsUnavailable(new TimeoutException("The Volume Rendering Service failed to respond to ping"));
        } else if (alive && connectionAvailable.compareAndSet(false, true)) {
            monitorListener.vrsIsAvailable();
        }
    }

    @Override
    public void doClose() {
        releaseVolumeLoader();
    }

    @Override
    public boolean isAlive() {
        return volumeLoader.isConnected();
    }
}
