/*
 * Opens and releases outbound associations from the injected local AE to the injected remote AE.
 * open connects using the caller's executor and wraps any failure in a DicomException naming the
 * remote AE title. close releases the association and absorbs an interruption after restoring the
 * thread's interrupt flag.
 */
package com.syrobex.core.dicom.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.concurrent.Executor;

import org.dcm4che2.net.Association;
import org.dcm4che2.net.NetworkApplicationEntity;

/**
 * Default implementation of the DicomConnector.
 */
public class DicomConnectorControllerImpl implements DicomConnectorController {

    private final NetworkApplicationEntity mLocalAe;
    private final NetworkApplicationEntity mRemoteAe;

    @Inject
    DicomConnectorControllerImpl(@DicomConnectorController.Local NetworkApplicationEntity localAe,
            @DicomConnectorController.Remote NetworkApplicationEntity remoteAe) {
        mLocalAe = Preconditions.checkNotNull(localAe);
        mRemoteAe = Preconditions.checkNotNull(remoteAe);
    }

    @Override
    public Association open(Executor executor) throws DicomException {
        try {
            return mLocalAe.connect(mRemoteAe, executor);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); 
            throw new DicomException("Interrupted while waiting to connect to remote AE '" + mRemoteAe.getAETitle() + "'", e);
        } catch (Exception e) {
            throw new DicomException("Unable to connect to remote AE '" + mRemoteAe.getAETitle() + "'", e);
        }
    }

    @Override
    public void close(Association association) {
        try {
            association.release(false);
        } catch (InterruptedException e) {
            // The interrupt is restored but not rethrown, so callers of close see no exception and
            // must check the thread's flag themselves.
            Thread.currentThread().interrupt();
        }
    }

}
