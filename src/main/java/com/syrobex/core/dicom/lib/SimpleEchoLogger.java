/*
 * Contract for recording an incoming echo with its association, presentation context, command and
 * called AE.
 */
package com.syrobex.core.dicom.lib;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.net.Association;

public interface SimpleEchoLogger {
    void log(Association association, int presentationContextId, DicomObject command, DicomStructures.AeTitleProperties calledAe);
}
