/*
 * Plain stand-in for the dcm4che 2.x network layer (not served on Maven Central; a DICOM
 * server and client are not rebuilt here): a device with its connections and application
 * entities. It keeps its settings; listening fails with an IOException.
 */
package org.dcm4che2.net;

import java.io.IOException;
import java.util.concurrent.Executor;

public class Device {
    private final String mDeviceName;
    private String mDescription;
    private NetworkConnection[] mConnections = new NetworkConnection[0];
    private NetworkApplicationEntity[] mAes = new NetworkApplicationEntity[0];

    public Device(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public NetworkConnection[] getNetworkConnection() {
        return mConnections;
    }

    public void setNetworkConnection(NetworkConnection... connections) {
        mConnections = connections;
    }

    public void setNetworkApplicationEntity(NetworkApplicationEntity... aes) {
        mAes = aes;
    }

    /**
     * Always throws in this stub, unlike dcm4che 2.x, where it opens the listening connections.
     */
    public void startListening(Executor executor) throws IOException {
        throw new IOException("No DICOM network layer in this build: device '" + mDeviceName + "' (" + mDescription
                + ") with " + mAes.length + " application entities cannot listen");
    }

    public void stopListening() {
    }
}
