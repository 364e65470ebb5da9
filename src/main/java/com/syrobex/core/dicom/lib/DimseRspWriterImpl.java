/*
 * Sends the DIMSE response for a single request on a single presentation context of an
 * association. The factory bound in BaseDicomModule supplies the association, context id and
 * request, and the event recorder is injected. Both methods abort the association and record an
 * error when writing fails; writeSuccess then rethrows the IOException, while
 * writeProcessingFailure absorbs it so its caller never sees an exception.
 */
package com.syrobex.core.dicom.lib;

import com.google.common.base.Preconditions;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.PacsDomain;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.CommandUtils;
import org.dcm4che2.net.DicomServiceException;

/**
 * Implementation of the Dimse Response Writer.
 */
public class DimseRspWriterImpl implements DimseRspWriter {

    private final EventRecorder mEventRecorder;
    private final Association mAssociation;
    private final int mPresentationContextId;
    private final DicomObject mRequest;

    @AssistedInject
    DimseRspWriterImpl(@Assisted Association association, @Assisted int presentationContextId,
            @Assisted DicomObject request, EventRecorderFactory recorderFactory) {
        mEventRecorder = recorderFactory.newEventRecorder(getClass());
        // The association and request must be non-null; the presentation context id is stored
        // unchecked.
        mAssociation = Preconditions.checkNotNull(association);
        mPresentationContextId = presentationContextId;
        mRequest = Preconditions.checkNotNull(request);
    }

    @Override
    public void writeSuccess() throws IOException {
        try {
            // 0 is the DIMSE success status
            mAssociation.writeDimseRSP(mPresentationContextId, CommandUtils.mkRSP(mRequest, 0));
        } catch (IOException e) {
            // The association is aborted before the error is recorded, and the original exception
            // still reaches the caller.
            mAssociation.abort();
            mEventRecorder.error("a3e749a4-82cb-4fe2-874f-e2bb7f04ebb2", e, "Unable to send successful reply on association {1} for request {2}", 
                    new EmitterArgument[]{mEventRecorder.newArgument(PacsDomain.association, mAssociation), mEventRecorder.newArgument(PacsDomain.dicomCommand, mRequest)});
            throw e;
        }
    }

    @Override
    public void writeProcessingFailure(String message) {
        // 272 (0x0110) is the DIMSE processing failure status
        DicomServiceException ex = new DicomServiceException(mRequest,
        272, message);
        // The exception object only supplies the response command and dataset; it is never thrown.
        try {
            mAssociation.writeDimseRSP(mPresentationContextId, ex.getCommand(), ex.getDataset());
        } catch (IOException e) {
            // After a failed write the association is aborted and the failure is only recorded;
            // nothing propagates.
            mAssociation.abort();
            mEventRecorder.error("09080994-c92a-461b-812b-0fd26305772d", e, "Unable to send error {1} on association {2} for request {3}", 
                    new EmitterArgument[]{mEventRecorder.newArgument("error", message), mEventRecorder.newArgument(PacsDomain.association, mAssociation), 
                    mEventRecorder.newArgument(PacsDomain.dicomCommand, mRequest)});
        }
    }

}
