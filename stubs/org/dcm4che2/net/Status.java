/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): DIMSE status codes.
 */
package org.dcm4che2.net;

public final class Status {
    public static final int ProcessingFailure = 0x0110;

    private Status() {
    }
}
