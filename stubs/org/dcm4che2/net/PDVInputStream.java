/*
 * Plain stand-in for the dcm4che 2.x network layer (not served on Maven Central; a DICOM
 * server and client are not rebuilt here): the data set of a DIMSE request as it arrives, here
 * read from the stream it is made with.
 */
package org.dcm4che2.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDVInputStream extends FilterInputStream {

    public PDVInputStream(InputStream in) {
        super(in);
    }

    /** Reads the data to its end, returning the number of bytes passed over. */
    public long skipAll() throws IOException {
        long n = 0;
        byte[] buf = new byte[8192];
        for (int read; (read = read(buf)) > 0;) {
            n += read;
        }
        return n;
    }
}
