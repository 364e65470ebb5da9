/*
 * Records each incoming echo as one info event naming the called AE title, the association, the
 * presentation context ID and the command. Nothing here answers the echo.
 */
package com.syrobex.core.dicom.lib;

import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.PacsDomain;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.net.Association;

public class SimpleEchoLoggerImpl implements SimpleEchoLogger {

    /**
     * Obtained once per instance from the factory, for this class.
     */
    public final EventRecorder mEventRecorder;

    @Inject
    public SimpleEchoLoggerImpl(EventRecorderFactory factory) {
        mEventRecorder = factory.newEventRecorder(getClass());
    }

    @Override
    public void log(Association as, int pcid, DicomObject cmd, DicomStructures.AeTitleProperties calledAe) {
        // Only the AE title is read from the called AE's properties, and the four arguments fill
        // placeholders 1 to 4 in order.
        mEventRecorder.info(
            "b956db81-e313-46c7-a6f6-6c7830fbfebd",
            "Received a DICOM echo for AE {1} through association {2} and presentation context ID {3}. "
                + "DICOM command was {4}",
            mEventRecorder.newArgument(PacsDomain.aeTitle, calledAe.getAeTitle()),
            mEventRecorder.newArgument(PacsDomain.association, as),
            mEventRecorder.newArgument(PacsDomain.presentationContextId, pcid),
            mEventRecorder.newArgument(PacsDomain.dicomCommand, cmd));
    }
}
