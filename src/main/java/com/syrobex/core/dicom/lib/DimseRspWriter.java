package com.syrobex.core.dicom.lib;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.net.Association;

/**
 * Write DIMSE responses on the associated dimse service.
 */
public interface DimseRspWriter {

    /**
     * Factory to create an instance of the dimse response writer.
     */
    public interface DimseRspWriterFactory {

        /**
         * Each writer is bound to one request on one presentation context, so a new writer is
         * needed for every request.
         */
        DimseRspWriter newWriter(Association association, int presentationContextId, DicomObject request);

    }


    /**
     * Write a successful dimse response using the already set association (Default returns with the dimse service).
     * @throws IOException on any I/O error while writing the dimse response.
     */
    void writeSuccess() throws IOException;

    /**
     * Write all the needed dimse response for a processing failure using the already
     * set association (Default throws an error to the user aet with a dicom processing failure response code.
     * @param message the message of the dimse response.
     */
    void writeProcessingFailure(String message);
    
}
