/*
 * Contract for a loader tied to one rendering service connection: blocking or monitored volume
 * loads, release, connection state, and reference counting through increment and decrement.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

import java.io.IOException;

public interface VolumeLoader {
    VolumeDataContext loadVolume(VolumeLoadingParameters volumeLoadingParameters) throws IOException;
    VolumeLoadingProgressMonitor startLoadVolume(VolumeLoadingParameters params, Runnable disconnectRequest) throws IOException;
    void release() throws IOException;

    boolean isConnected();
    ConnectionParameters getConnectionParameters();

    void incrementReference();
    void decrementReference();

}
