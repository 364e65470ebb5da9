/*
 * Steps a VolumeLoadOperation by hand against an anonymous loader and service, with single-step
 * mode on in both the manager and the operation so the test drives every step. A monitor listener
 * built for the service reports the service lost and then back, and the test checks the
 * operation's work step after each report. The connected flag feeds both isConnected and isAlive,
 * so setting it makes the service look reachable again. Progress messages, service listener calls,
 * the failed load and the loader release all go into events, whose order is asserted at the end.
 */
package com.syrobex.volumerendering.lib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VolumeRenderingServiceTest {

    /**
     * Port 6778 is the number that appears in the invalidate and reload events through getPort.
     */
    private final ConnectionParameters location = new ConnectionParameters(6778, () -> "session");
    private final List<String> events = new ArrayList<String>();
    private boolean connected = false;

    private final VolumeLoader loader = new VolumeLoader() {
        public VolumeDataContext loadVolume(VolumeLoadingParameters parameters) { throw new UnsupportedOperationException(); }
        public VolumeLoadingProgressMonitor startLoadVolume(VolumeLoadingParameters parameters, Runnable disconnect) throws IOException {
            events.add("load started");
            // Logs and then always throws, so starting the load ends in the operation listener's
            // handleException.
            throw new IOException("no volume today");
        }
        public void release() { events.add("released"); }
        public boolean isConnected() { return connected; }
        public ConnectionParameters getConnectionParameters() { return location; }
        public void incrementReference() { }
        public void decrementReference() { }
    };

    private final VolumeRenderingService service = new VolumeRenderingService() {
        public void connect() { }
        public int referenceCount() { return 0; }
        public VolumeLoader getVolumeLoader() { return loader; }
        public void checkConnection() { }
        public boolean isAlive() { return connected; }
        public void cancelLoad(String seriesInstanceUid) { }
        // Closing releases the loader; the expected events hold one "released" although close is
        // called twice.
        public void doClose() { releaseVolumeLoader(); }
    };

    private final VolumeLoadOperation.Listener operationListener = new VolumeLoadOperation.Listener() {
        public boolean loadVolumeFromVrs(ConnectionParameters connectionParameters) { return true; }
        public boolean handleSuccess(ConnectionParameters connectionParameters, VolumeDataContext context) { return true; }
        public void handleException(ConnectionParameters connectionParameters, Exception e) { events.add("failed: " + e.getMessage()); }
        public void handleCancel(ConnectionParameters connectionParameters) { }
        public void handleFinally(ConnectionParameters connectionParameters) { }
        // Progress messages go into events; the expected list shows the operation reporting
        // RENDERING_SERVER_NOT_ALIVE and RENDERING_SERVER_ALIVE through here.
        public void setProgress(double progress, String message) { events.add(message); }
    };

    @AfterEach
    void stop() {
        // Single-step mode is static on the operation, so it is turned off and the manager closed
        // to keep state from reaching other tests.
        VolumeLoadOperation.setSingleStepMode(false);
        VolumeRenderingServiceManager.close();
    }

    @Test
    void aLoadWaitsWhileTheServiceIsLostAndGoesOnWhenItIsBack() {
        VolumeRenderingServiceManager.setSingleStepMode(true);
        VolumeLoadOperation.setSingleStepMode(true);
        service.addListener(new VolumeRenderingService.Listener() {
            public void invalidateAllSources(ConnectionParameters volumeLocation) { events.add("invalidate " + volumeLocation.getPort()); }
            public void reloadAllSources(ConnectionParameters volumeLocation) { events.add("reload " + volumeLocation.getPort()); }
        });
        VolumeLoadOperation operation = new VolumeLoadOperation(loader, new VolumeLoadOperationKey("1.2.3", location),
                operationListener, null);
        // One step runs before the monitor exists, and the expected event list shows it logs
        // nothing.
        operation.doWork();
        VolumeRenderingService.VrsMonitorListener monitor = VolumeRenderingService.createVrsMonitorListener(service);

        // Losing the service should log not-alive progress and invalidate 6778, and move the
        // operation to WAIT_FOR_VRS.
        monitor.vrsIsUnavailable(new TimeoutException("no ping"));
        assertEquals(VolumeLoadOperation.WorkStep.WAIT_FOR_VRS, operation.getWorkStep());

        // connected is set before vrsIsAvailable so that isAlive already answers true when the
        // monitor reports the service back.
        connected = true;
        monitor.vrsIsAvailable();
        assertEquals(VolumeLoadOperation.WorkStep.START_VOLUME_LOAD, operation.getWorkStep());
        // These two steps together yield "load started" and then "failed: no volume today".
        operation.doWork();
        operation.doWork();

        service.close();
        // The second close must add nothing, which the single "released" in the expected list
        // confirms.
        service.close();
        assertEquals(List.of(VolumeLoadOperation.RENDERING_SERVER_NOT_ALIVE, "invalidate 6778",
                VolumeLoadOperation.RENDERING_SERVER_ALIVE, "reload 6778", "load started", "failed: no volume today",
                "released"), events);
    }
}
