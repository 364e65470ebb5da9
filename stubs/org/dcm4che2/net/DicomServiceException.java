/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): a failure of a DICOM
 * service, carrying the response to send for the request.
 */
package org.dcm4che2.net;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

public class DicomServiceException extends IOException {
    private static final long serialVersionUID = 1L;
    /** The longest error comment (VR LO). */
    private static final int MAX_COMMENT = 64;

    private final transient DicomObject mRsp;

    public DicomServiceException(DicomObject rq, int status, String message) {
        super(message);
        mRsp = CommandUtils.mkRSP(rq, status);
        if (message != null) {
            mRsp.putString(Tag.ErrorComment, VR.LO, message.length() > MAX_COMMENT ? message.substring(0, MAX_COMMENT) : message);
        }
    }

    public DicomObject getCommand() {
        return mRsp;
    }

    /** No data set goes with the response. */
    public DicomObject getDataset() {
        return null;
    }
}
