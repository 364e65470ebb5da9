/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): builds the command
 * of a DIMSE response to a request.
 */
package org.dcm4che2.net;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

public final class CommandUtils {
    /** Command data set type: no data set follows. */
    private static final int NO_DATASET = 0x0101;
    /** The bit that marks the command field of a response. */
    private static final int RSP = 0x8000;

    private CommandUtils() {
    }

    /** The response to a request, with no data set: its command field, message ID and affected SOP, and the status. */
    public static DicomObject mkRSP(DicomObject rq, int status) {
        DicomObject rsp = new BasicDicomObject();
        String cuid = rq.getString(Tag.AffectedSOPClassUID);
        if (cuid != null) {
            rsp.putString(Tag.AffectedSOPClassUID, VR.UI, cuid);
        }
        rsp.putInt(Tag.CommandField, VR.US, rq.getInt(Tag.CommandField) | RSP);
        rsp.putInt(Tag.MessageIDBeingRespondedTo, VR.US, rq.getInt(Tag.MessageID));
        rsp.putInt(Tag.CommandDataSetType, VR.US, NO_DATASET);
        rsp.putInt(Tag.Status, VR.US, status);
        String iuid = rq.getString(Tag.AffectedSOPInstanceUID);
        if (iuid != null) {
            rsp.putString(Tag.AffectedSOPInstanceUID, VR.UI, iuid);
        }
        return rsp;
    }
}
