/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): the callback of the
 * streaming parser, called once for each header that DicomInputStream reads.
 */
package org.dcm4che2.io;

import java.io.IOException;

public interface DicomInputHandler {

    /**
     * Called with the stream positioned at the value of the header just read (tag(), vr(),
     * valueLength()). The handler reads the value itself or hands it back to in.readValue(in).
     * @return false to stop parsing.
     */
    boolean readValue(DicomInputStream in) throws IOException;
}
