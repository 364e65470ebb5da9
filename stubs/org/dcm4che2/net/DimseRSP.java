/*
 * Plain stand-in for the dcm4che 2.x network layer (not served on Maven Central; a DICOM
 * server and client are not rebuilt here): the responses to a DIMSE request.
 */
package org.dcm4che2.net;

import java.io.IOException;

import org.dcm4che2.data.DicomObject;

public interface DimseRSP {

    /** Waits for the next response, false when none comes. */
    boolean next() throws IOException, InterruptedException;

    DicomObject getCommand();

    DicomObject getDataset();
}
