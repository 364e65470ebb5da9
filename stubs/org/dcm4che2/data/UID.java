/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): the UIDs that the
 * project's callers and this replacement name.
 */
package org.dcm4che2.data;

/**
 * Only four of the library's UID constants exist here.
 */
public final class UID {
    public static final String VerificationSOPClass = "1.2.840.10008.1.1";
    public static final String ImplicitVRLittleEndian = "1.2.840.10008.1.2";
    public static final String ExplicitVRLittleEndian = "1.2.840.10008.1.2.1";
    public static final String ExplicitVRBigEndian = "1.2.840.10008.1.2.2";

    private UID() {
    }
}
