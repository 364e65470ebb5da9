/*
 * Plain stand-in for the dcm4che 2.x network layer (not served on Maven Central; a DICOM
 * server and client are not rebuilt here): an association between two application entities.
 * None is ever opened, since connecting fails; each request fails with an IOException.
 */
package org.dcm4che2.net;

import java.io.IOException;
import java.net.Socket;

import org.dcm4che2.data.DicomObject;

public class Association {

    protected Association() {
    }

    public Socket getSocket() {
        return null;
    }

    public DimseRSP cecho() throws IOException, InterruptedException {
        // This always throws here, while dcm4che sends a C-ECHO request and returns its response.
        throw new IOException("No DICOM network layer in this build");
    }

    public void writeDimseRSP(int pcid, DicomObject cmd) throws IOException {
        writeDimseRSP(pcid, cmd, null);
    }

    public void writeDimseRSP(int pcid, DicomObject cmd, DicomObject data) throws IOException {
        throw new IOException("No DICOM network layer in this build");
    }

    public void release(boolean waitForRSP) throws InterruptedException {
    }

    public void abort() {
    }
}
