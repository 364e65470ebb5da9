/*
 * Collects DICOM defined-term strings, flag values and pixel-format integers, plus the maximum
 * value length of each VR. It also offers lookups from a VR type code or a tag to that maximum
 * length. The tag lookup resolves the VR code through DDict and then reads the same map, so both
 * lookups answer Integer.MAX_VALUE wherever the map has no entry.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DDict;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Map;

/**
 * Some Useful Dicom constants
 */
public class DicomConstants {

    /**
     * Photometric Interpretation values, compared as exact strings, including the space in
     * "PALETTE COLOR".
     */
    public static final String MONOCHROME1 = "MONOCHROME1";
    public static final String MONOCHROME2 = "MONOCHROME2";
    public static final String RGB = "RGB";
    public static final String PALETTE_COLOR = "PALETTE COLOR";

    public static final String YBR_FULL = "YBR_FULL";
    public static final String YBR_FULL_422 = "YBR_FULL_422";
    public static final String YBR_PARTIAL_422 = "YBR_PARTIAL_422";
    public static final String YBR_PARTIAL_420 = "YBR_PARTIAL_420";
    public static final String YBR_ICT = "YBR_ICT";
    public static final String YBR_RCT = "YBR_RCT";

    /**
     * Both spellings are listed so a contains check accepts either the space or the underscore
     * form.
     */
    public static final ImmutableList DICOM_SCALE_TO_FIT = ImmutableList.of("SCALE TO FIT", "SCALE_TO_FIT");
    public static final String MAGNIFY = "MAGNIFY";

    public static final String BOOLEAN_N = "N";
    public static final String BOOLEAN_Y = "Y";

    /**
     * The caret separates the components of a DICOM person name value.
     */
    public static final String DICOM_PN_SEPARATOR = "^";

    public static final String PIXEL_ANNOTATION_UNITS = "PIXEL";
    public static final String DISPLAY_ANNOTATION_UNITS = "DISPLAY";

    public static final String ELLIPSE = "ELLIPSE";
    public static final String CIRCLE = "CIRCLE";
    public static final String POLYLINE = "POLYLINE";

    /**
     * Two-character code strings, not numbers, so they compare as text.
     */
    public static final String NO_LOSSY_COMPRESSION = "00";
    public static final String LOSSY_COMPRESSION = "01";

    public static final int COLOR_COMPONENTS = 3;

    /**
     * Pixel Representation values: 0 means unsigned samples and 1 means two's-complement signed
     * samples.
     */
    public static final int UNSIGNED_PIXEL_REPRESENTATION = 0;
    public static final int SIGNED_PIXEL_REPRESENTATION = 1;

    /**
     * Planar Configuration values: 0 stores each pixel's color samples together, and 1 stores each
     * color plane in turn.
     */
    public static final int INTERLEAVED_PLANAR_CONFIGURATION = 0;
    public static final int CONTIGUOUS_PLANAR_CONFIGURATION = 1;

    /**
     * Maximum value lengths in bytes per VR. Integer.MAX_VALUE marks VRs treated here as having no
     * practical limit.
     */
    public static final int DICOM_AE_LENGTH = 16;
    public static final int DICOM_AS_LENGTH = 4;
    public static final int DICOM_AT_LENGTH = 4;
    public static final int DICOM_CS_LENGTH = 16;
    public static final int DICOM_DA_LENGTH = 8;
    public static final int DICOM_DS_LENGTH = 16;
    public static final int DICOM_DT_LENGTH = 26;
    public static final int DICOM_FL_LENGTH = 4;
    public static final int DICOM_FD_LENGTH = 8;
    public static final int DICOM_IS_LENGTH = 12;
    public static final int DICOM_LO_LENGTH = 64;
    public static final int DICOM_LT_LENGTH = 10240;
    public static final int DICOM_OF_LENGTH = Integer.MAX_VALUE;
    public static final int DICOM_PN_LENGTH = 64;
    public static final int DICOM_SH_LENGTH = 16;
    public static final int DICOM_SL_LENGTH = 4;
    public static final int DICOM_SS_LENGTH = 2;
    public static final int DICOM_ST_LENGTH = 1024;
    public static final int DICOM_TM_LENGTH = 16;
    public static final int DICOM_UI_LENGTH = 64;
    public static final int DICOM_UL_LENGTH = 4;
    public static final int DICOM_US_LENGTH = 2;
    public static final int DICOM_UT_LENGTH = Integer.MAX_VALUE;
    public static final int DICOM_UN_LENGTH = Integer.MAX_VALUE;
    /**
     * A DICOM undefined length is all ones in the 32-bit length field, which reads as -1 in a Java
     * int. It is not put into the map below.
     */
    public static final int DICOM_UNDEFINED_LENGTH = -1;

    /**
     * A raw map of boxed VR codes to boxed lengths. It is filled only in the static block and is
     * read by the getter afterwards.
     */
    private static Map mVrAndValueLengthMap = new HashMap();

    // Keys are the DDict VR type codes
    static {
        // Each entry pairs one code with one of the length constants above. Codes left out fall
        // back to Integer.MAX_VALUE in the getter.
        mVrAndValueLengthMap.put(4, DICOM_AE_LENGTH);
        mVrAndValueLengthMap.put(17, DICOM_AS_LENGTH);
        mVrAndValueLengthMap.put(5, DICOM_AT_LENGTH);
        mVrAndValueLengthMap.put(9, DICOM_CS_LENGTH);
        mVrAndValueLengthMap.put(11, DICOM_DA_LENGTH);
        mVrAndValueLengthMap.put(16, DICOM_DS_LENGTH);
        mVrAndValueLengthMap.put(28, DICOM_DT_LENGTH);
        mVrAndValueLengthMap.put(26, DICOM_FL_LENGTH);
        mVrAndValueLengthMap.put(20, DICOM_FD_LENGTH);
        mVrAndValueLengthMap.put(15, DICOM_IS_LENGTH);
        mVrAndValueLengthMap.put(6, DICOM_LO_LENGTH);
        mVrAndValueLengthMap.put(18, DICOM_LT_LENGTH);
        mVrAndValueLengthMap.put(29, DICOM_OF_LENGTH);
        mVrAndValueLengthMap.put(14, DICOM_PN_LENGTH);
        mVrAndValueLengthMap.put(7, DICOM_SH_LENGTH);
        mVrAndValueLengthMap.put(19, DICOM_SL_LENGTH);
        mVrAndValueLengthMap.put(23, DICOM_SS_LENGTH);
        mVrAndValueLengthMap.put(13, DICOM_ST_LENGTH);
        mVrAndValueLengthMap.put(12, DICOM_TM_LENGTH);
        mVrAndValueLengthMap.put(2, DICOM_UI_LENGTH);
        mVrAndValueLengthMap.put(1, DICOM_UL_LENGTH);
        mVrAndValueLengthMap.put(3, DICOM_US_LENGTH);
        mVrAndValueLengthMap.put(27, DICOM_UT_LENGTH);
        mVrAndValueLengthMap.put(0, DICOM_UN_LENGTH);
    }

    /**
     * Get the max length of an attribute based on it's VR
     *
     * @param vr
     *            the VR of the attribute
     * @return the length in bytes of the attribute
     */
    public static int getMaximumValueLengthForVr(int vr) {
        // The int argument autoboxes to an Integer key. A code with no entry, such as 8, yields
        // null and therefore Integer.MAX_VALUE, and the null check keeps the unboxing on return
        // from failing.
        Integer valueLength = (Integer) mVrAndValueLengthMap.get(vr);
        return (valueLength == null) ? Integer.MAX_VALUE : valueLength;
    }

    /**
     * Get the max length of an attribute based on it's Tag
     *
     * @param tag
     *            tag of the attribute
     * @return the length in bytes of the attribute
     */
    public static int getMaximumValueLengthForTag(int tag) {
        // Whatever code DDict returns for the tag goes through the same map, so an unmapped code
        // also gives Integer.MAX_VALUE.
        return getMaximumValueLengthForVr(DDict.getTypeCode(tag));
    }
}
