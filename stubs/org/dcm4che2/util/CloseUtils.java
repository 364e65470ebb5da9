/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): closing quietly.
 */
package org.dcm4che2.util;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtils {

    private CloseUtils() {
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored: nothing is left to do with the stream
            }
        }
    }
}
