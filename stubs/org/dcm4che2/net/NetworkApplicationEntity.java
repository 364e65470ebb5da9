/*
 * Plain stand-in for the dcm4che 2.x network layer (not served on Maven Central; a DICOM
 * server and client are not rebuilt here): an application entity with its settings, services
 * and listeners. Connecting to another fails with an IOException.
 */
package org.dcm4che2.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.dcm4che2.net.service.DicomService;

public class NetworkApplicationEntity {
    private String mAETitle;
    private String mDescription;
    private boolean mInstalled;
    private boolean mAssociationInitiator;
    private boolean mAssociationAcceptor;
    private NetworkConnection[] mConnections = new NetworkConnection[0];
    private TransferCapability[] mTransferCapabilities = new TransferCapability[0];
    private final List<DicomService> mServices = new ArrayList<DicomService>();
    private final List<AssociationListener> mListeners = new ArrayList<AssociationListener>();

    public String getAETitle() {
        return mAETitle;
    }

    public void setAETitle(String title) {
        mAETitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setInstalled(boolean installed) {
        mInstalled = installed;
    }

    public void setAssociationInitiator(boolean initiator) {
        mAssociationInitiator = initiator;
    }

    public void setAssociationAcceptor(boolean acceptor) {
        mAssociationAcceptor = acceptor;
    }

    public void setNetworkConnection(NetworkConnection... connections) {
        mConnections = connections;
    }

    public void setTransferCapability(TransferCapability[] capabilities) {
        mTransferCapabilities = capabilities;
    }

    public void register(DicomService service) {
        mServices.add(service);
    }

    public void addAssociationListener(AssociationListener listener) {
        mListeners.add(listener);
    }

    /**
     * Always throws an IOException in this stub and opens nothing, unlike dcm4che 2.x, where
     * connect opens an association with the remote application entity and returns it.
     */
    public Association connect(NetworkApplicationEntity remoteAE, Executor executor) throws IOException, InterruptedException {
        throw new IOException("No DICOM network layer in this build: " + this + " cannot connect to " + remoteAE);
    }

    @Override
    public String toString() {
        return mAETitle + (mDescription == null ? "" : " (" + mDescription + ")") + " installed=" + mInstalled
                + " initiator=" + mAssociationInitiator + " acceptor=" + mAssociationAcceptor + " connections="
                + java.util.Arrays.toString(mConnections) + " capabilities=" + mTransferCapabilities.length
                + " services=" + mServices.size() + " listeners=" + mListeners.size();
    }
}
