/*
 * Enumerates the DICOM and request identifiers that serve as the event recording domains for this
 * area.
 */
package com.syrobex.core.eventrecording.lib;

import com.syrobex.core.eventrecording.lib.EventRecordingDomain;

public enum PacsDomain implements EventRecordingDomain {
    accessionNumber,
    aeTitle,
    association,
    dicomCommand,
    dicomDataset,
    orgnization,
    patientId,
    presentationContextId,
    requestId,
    request,
    seriesInstanceUid,
    sopClassUid,
    sopInstanceUid,
    studyInstanceUid,
    studyQueryUpdate,
    transferSyntax

}
