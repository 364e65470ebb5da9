/*
 * Starts and stops listening on an injected Device, running on an injected Executor, both selected
 * by the ServiceController binding annotation. start turns an IOException into a DicomException
 * naming the device and records an info event listing the device's network connections, but only
 * after listening has begun. stop just stops listening and records nothing.
 */
package com.syrobex.core.dicom.lib;

import com.google.inject.Inject;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executor;

import org.dcm4che2.net.Device;

/**
 * Binds all local network connections of a {@link Device} to an {@link Executor} and
 * stops the binding of a {@link DicomServiceController#ServiceController Device}.
 */
public class DicomServiceControllerImpl implements DicomServiceController {

    private final Device mDevice;
    private final Executor mExecutor;
    private final EventRecorder mRecorder;

    @Inject
    DicomServiceControllerImpl(@ServiceController Device device, @ServiceController Executor executor, EventRecorderFactory recorderFactory) {
        mDevice = device;
        mExecutor = executor;
        mRecorder = recorderFactory.newEventRecorder(getClass());
    }

    @Override
    public void start() throws DicomException {
        try {
            // If this throws, no event is recorded and the wrapped exception carries the device
            // name.
            mDevice.startListening(mExecutor);
        } catch (IOException e) {
            throw new DicomException("Unable to start device '" + mDevice.getDeviceName() + "'", e);
        }
        // The connection array is wrapped in a list so it can be passed as a single event
        // argument.
        mRecorder.info("a4d5f745-c706-4e87-a8ce-2ff3a60430ee", "Started listening using network connections {1}", 
                new EmitterArgument[]{mRecorder.newArgument("Network Connections", Arrays.asList(mDevice.getNetworkConnection()))}); 
    }

    @Override
    public void stop() {
        mDevice.stopListening();
    }

}
