/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): the tag tests that
 * the project's callers make.
 */
package org.dcm4che2.util;

public final class TagUtils {

    private TagUtils() {
    }

    /** Group 0002. */
    public static boolean isFileMetaInfoElement(int tag) {
        return (tag >>> 16) == 0x0002;
    }

    /** Element 0000 of a group. */
    public static boolean isGroupLengthElement(int tag) {
        return (tag & 0xFFFF) == 0;
    }

    /** An attribute of an odd group, private creators among them. */
    public static boolean isPrivateDataElement(int tag) {
        return (tag & 0x00010000) != 0;
    }

    /** (gggg,0010) to (gggg,00FF) of an odd group: the element that reserves a block for a private creator. */
    public static boolean isPrivateCreatorDataElement(int tag) {
        int element = tag & 0xFFFF;
        return isPrivateDataElement(tag) && element >= 0x0010 && element <= 0x00FF;
    }
}
