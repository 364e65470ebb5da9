/*
 * Contract for handling a storage request: store receives the request, its dataset stream, the
 * transfer syntax and a response writer, and associationClosed signals that an association ended.
 */
package com.syrobex.core.dicom.lib;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DicomServiceException;
import org.dcm4che2.net.PDVInputStream;

public interface SimpleDicomStore {
    void store(
        Association association,
        DicomObject request,
        PDVInputStream stream,
        String transferSyntaxUid,
        DimseRspWriter dimseRspWriter) throws DicomServiceException, IOException;

    void associationClosed(Association association);
}
