/*
 * Contract for handling a storage request given the request, its dataset stream and its transfer
 * syntax.
 */
package com.syrobex.core.dicom.lib;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.net.PDVInputStream;

public interface SimpleStoreLogger {
    void log(
        DicomObject request,
        PDVInputStream stream,
        String transferSyntaxUid) throws IOException;
}
