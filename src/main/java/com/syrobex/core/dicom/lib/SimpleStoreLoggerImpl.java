/*
 * Accepts a storage request without keeping its data. It records the SOP instance UID and transfer
 * syntax, drains the dataset stream, and then records how many bytes were skipped and how long
 * that took.
 */
package com.syrobex.core.dicom.lib;

import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.SizeUnit;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.eventrecording.lib.PacsDomain;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.net.PDVInputStream;

public class SimpleStoreLoggerImpl implements SimpleStoreLogger {
    private final EventRecorder mEventRecorder;
    private final Clock mClock;

    @Inject
    public SimpleStoreLoggerImpl(EventRecorderFactory factory, Clock clock) {
        mEventRecorder = factory.newEventRecorder(getClass());
        mClock = clock;
    }

    @Override
    public void log(
        DicomObject request,
        PDVInputStream stream,
        String transferSyntaxUid) throws IOException {
        // Taken before the first event, so the reported duration covers that recording as well as
        // the skip.
        Instant start = mClock.instant();
        String sopUid = request.getString(Tag.AffectedSOPInstanceUID);
        mEventRecorder.info(
            "16e7ec36-8503-4b2c-b334-4cf340a0f04a",
            "Received new storage request for SOP {1} using transfer syntax {2}",
            mEventRecorder.newArgument(PacsDomain.sopInstanceUid, sopUid),
            mEventRecorder.newArgument(PacsDomain.transferSyntax, transferSyntaxUid));
        // skipAll reads and discards the remaining data and returns the number of bytes consumed;
        // none of the dataset is kept.
        long size = stream.skipAll();
        // Duration.toMillis truncates to whole milliseconds, so an elapsed 1.7 ms is reported as
        // 1.
        long duration = Duration.between(start, mClock.instant()).toMillis();
        mEventRecorder.info(
            "43f4e672-9c43-4e94-a073-1e37a032e007",
            "Skipped {1} bytes in {2} ms ({3} kbps)",
            mEventRecorder.newArgument(InfrastructureDomain.size, size, SizeUnit.BYTES),
            mEventRecorder.newArgument(InfrastructureDomain.duration, duration, TimeUnit.MILLISECONDS));
    }
}
