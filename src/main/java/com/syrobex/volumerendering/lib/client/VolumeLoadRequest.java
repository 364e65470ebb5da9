/*
 * Runs on the rendering service's processing thread and starts one volume load for one strategy at
 * one connection location. It builds a VolumeLoadOperation from the selected service's loader, the
 * strategy's key and parameters, the operation manager as listener, and a callback that
 * disconnects from that location. If the strategy was cancelled before this ran, the new operation
 * is cancelled at once.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

public class VolumeLoadRequest implements Runnable {

    private final VolumeLoaderManager mVolumeLoaderManager;
    private final VolumeLoadOperationManager mVolumeLoadOperationManager;
    private final ConnectionParameters mVolumeLocation;
    private final VolumeLoadingStrategy mStrategy;

    public VolumeLoadRequest(
            VolumeLoaderManager volumeLoaderManager,
            ConnectionParameters volumeLocation,
            VolumeLoadingStrategy strategy,
            VolumeLoadOperationManager volumeLoadOperationManager
            ) {
        mVolumeLoaderManager = volumeLoaderManager;
        mVolumeLocation = volumeLocation;
        mVolumeLoadOperationManager = volumeLoadOperationManager;
        mStrategy = strategy;
    }

    @Override
    public void run() {
        assert VolumeRenderingServiceManager.inProcessingThread();
        assert mStrategy.canBeLoaded();

        VolumeLoadOperationKey operationKey = mStrategy.getVolumeLoadOperationKey();

        VolumeLoadOperation loadOperation = VolumeLoadOperation.get(operationKey);

        // Only one load operation may exist per key; a leftover one would mean two loads for the
        // same volume.
        assert null == loadOperation : "An existing volume load operation is in progress!";

        VolumeLoadingParameters volumeLoadRequest = mStrategy.getVolumeLoadingParameters();

        VolumeRenderingService vrs = VolumeRenderingServiceManager.selectVolumeRenderingService(mVolumeLocation);

        loadOperation = new VolumeLoadOperation(
                vrs.getVolumeLoader(),
                operationKey,
                mVolumeLoadOperationManager,
                volumeLoadRequest,
                createDisconnectRequest()
        );

        // Checked after creation, so a cancel that came before the request ran still reaches the
        // operation.
        if (mStrategy.isCancelled()){
            loadOperation.cancel();
        }
    }

    private Runnable createDisconnectRequest() {
        return new Runnable() {
            @Override
            public void run() {
                VolumeRenderingServiceManager.disconnectFromVrs(mVolumeLocation, mVolumeLoaderManager);
            }
        };
    }
}
