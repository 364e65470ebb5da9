package com.syrobex.lib.dicomtools;

import StringUtilities.StringStrip;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DDictEntry;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
 * Class PrivateElement handles access to IMS private tags kept in private blocks.  In the numeric get methods, if
 * the tag element is not present then Integer.MAX_VALUE (Double.MAX_VALUE for doubles) is returned and no
 * exception is thrown.
 */
public class PrivateElement {

    /**
     * These bounds cover the private creator slots of a group. A found block number shifted left 8
     * bits gives the element range of that block.
     */
    private static final int PRIVATE_BLOCK_MIN = 0x0010;
    private static final int PRIVATE_BLOCK_MAX = 0x00FF;
    private static final int PRIVATE_ELEMENT_MIN = 0x0000;
    private static final int PRIVATE_ELEMENT_MAX = 0x00FF;

    /**
     * These sizes are the per-item byte widths in the byte-array forms, and they are used in the
     * bounds checks.
     */
    private static final int SIZE_OF_DICOM_SHORT = 2;
    private static final int SIZE_OF_DICOM_LONG = 4;
    private static final int SIZE_OF_DICOM_DOUBLE = 8;

    public static final String IMS_BLOCK_NAME = "SYROBEX MEDICAL SYSTEMS";
    public static final String IV_BLOCK_NAME = "SYROBEX MEDICAL SYSTEMS MELVAVO";
    public static final String IMS_MANUFACTURER_NAME = "SYROBEX MEDICAL SYSTEMS";

    /*************************** Private blocks and element numbers ******************************************/
    public static final int MULTI_INST_GROUP = 0x3F01;
    public static final int ATTRIBUTE_HISTORY_GROUP = 0x3F03;
    public static final int MELVAVO_GROUP = 0x3F05;
    public static final int IMAGE_PRESENTATION_SHADOW_GROUP = 0x0029;
    public static final int MELVAVO_MARKUP_GROUP = 0x0071;
    public static final int OVERLAY_SHADOW_GROUP = 0x6001;
    public static final int MELVAVO_ADVANCED_VISUALIZATION_GROUP = 0x3F0F;

    /******************************** The IMS ATTRIBUTE HISTORY ***************************************************/
    public static final PrivateElementEntry IMS_ATTRIBUTE_HISTORY = PrivateElementEntry.createImsEntry(ATTRIBUTE_HISTORY_GROUP, 0x01, 10, "Attribute History");
    public static final PrivateElementEntry IMS_ATTRIBUTE_HISTORY_TIMESTAMP = PrivateElementEntry.createImsEntry(ATTRIBUTE_HISTORY_GROUP, 0x02, 28, "Change Timestamp");
    public static final PrivateElementEntry IMS_ATTRIBUTE_HISTORY_CHANGE_INITIATOR = PrivateElementEntry.createImsEntry(ATTRIBUTE_HISTORY_GROUP, 0x03, 6, "Change initiator");
    public static final PrivateElementEntry IMS_ATTRIBUTE_HISTORY_CHANGE_EXPLANATION = PrivateElementEntry.createImsEntry(ATTRIBUTE_HISTORY_GROUP, 0x04, 13, "Change explanation");

    /**************************** The IMS private block tags in the MULTI_INST_GROUP **************************/
    public static final PrivateElementEntry IMS_INSTITUTION = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x01, 6, "Institution");
    public static final PrivateElementEntry IMS_AE_TITLE_DESTINATION = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x02, 7, "AE Title Destination");
    public static final PrivateElementEntry IMS_SOURCE_AE_TITLE = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x03, 6, "Source AE Title");
    public static final PrivateElementEntry IMS_DEFERRED_VALIDATION = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x04, 7, "Deferred Validation");
    public static final PrivateElementEntry IMS_SERIES_OWNER = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x05, 6, "Series Owner");
    public static final PrivateElementEntry IMS_GROUP_NUMBER = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x06, 6, "Group Number");
    public static final PrivateElementEntry IMS_STRIPPED_PIXEL_DATA = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x07, 7, "Stripped Pixel Data");
    public static final PrivateElementEntry IMS_PENDING_MOVE_REQUEST = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x08, 7, "Pending Move Request");
    public static final PrivateElementEntry IMS_ASSOCIATION_DATE = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x0a, 11, "Association Date");
    public static final PrivateElementEntry IMS_ASSOCIATION_TIME = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x0b, 12, "Association Time");
    public static final PrivateElementEntry IMS_USE_SOURCE_AE = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x0c, 7, "Use Source AE");
    public static final PrivateElementEntry IMS_RELAY_TO_AE = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x0E, 7, "Relay to AE");
    public static final PrivateElementEntry IMS_MOVE_REQUEST_REDIRECTION_COUNT = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x0F, 7, "ImsMoveRequestRedirectionCount");
    public static final PrivateElementEntry IMS_POST_FIX = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x10, 6, "ImsPostFix to AccessionNumber");
    public static final PrivateElementEntry IMS_ORIGINAL_TAG_COUNT = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x11, 3, "Count of tags present when CTN wrote the file");
    public static final PrivateElementEntry IMS_ASSOCIATION_EPOCH_SECS = PrivateElementEntry.createImsEntry(MULTI_INST_GROUP, 0x12, 1, "Association Epoch In Seconds");

    /******************** The IMS private block tags in the IMAGE_PRESENTATION_SHADOW_GROUP *********************/
    public static final PrivateElementEntry IMS_IMAGE_COMPRESSION_FRACTION = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x01, 20, "Image Compression Fraction");
    public static final PrivateElementEntry IMS_IMAGE_QUALITY = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x02, 20, "Image Quality");
    public static final PrivateElementEntry IMS_IMAGE_BYTES_TRANSFERRED = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x03, 20, "Image Bytes Transferred");
    public static final PrivateElementEntry IMS_BOUNDING_BOX = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x08, 19, "Image Bounding Box");
    public static final PrivateElementEntry IMS_BOUNDING_BOX_ALGORITHM_ID = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x09, 6, "Image Bounding Box Algorithm ID");
    public static final PrivateElementEntry IMS_J2C_PARAMETER_TYPE = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x10, 7, "J2C Parameter Type");
    public static final PrivateElementEntry IMS_J2C_PIXEL_REPRESENTATION = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x11, 9, "J2C Pixel Representation");
    public static final PrivateElementEntry IMS_J2C_BITS_ALLOCATED = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x12, 3, "J2C Bits Allocated");
    public static final PrivateElementEntry IMS_J2C_PIXEL_SHIFT_VALUE = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x13, 3, "J2C Pixel Shift Value");
    public static final PrivateElementEntry IMS_J2C_PLANAR_CONFIGURATION = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x14, 3, "J2C Planar Configuration");
    public static final PrivateElementEntry IMS_J2C_RESCALE_INTERCEPT = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x15, 16, "J2C Rescale Intercept");
    public static final PrivateElementEntry IMS_J2C_RESCALE_SLOPE = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x26, 16, "J2C Rescale Slope");
    public static final PrivateElementEntry IMS_PIXEL_DATA_MD5SUM = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x20, 6, "Pixel Data MD5 Sum Values");
    public static final PrivateElementEntry IMS_HISTOGRAM_PERCENTILES = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x21, 3, "Pixel Data Histogram Percentiles");
    public static final PrivateElementEntry IMS_HISTOGRAM_PERCENTILE_VALUES = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x22, 20, "Pixel Data Histogram Percentile Values");
    public static final PrivateElementEntry IMS_VOI_LUT_WINDOW_LEVEL_VALUE_RANGE = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x23, 20, "VOI LUT Window Level Values");
    public static final PrivateElementEntry IMS_VOI_LUT_REAL_PIXEL_VALUE_RANGE = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x24, 20, "VOI LUT Real Pixel Value Range");
    public static final PrivateElementEntry IMS_VOI_LUT_INDEX = PrivateElementEntry.createImsEntry(IMAGE_PRESENTATION_SHADOW_GROUP, 0x25, 15, "VOI LUT Index");

    /******************** The IMS private block tags in the OVERLAY_SHADOW_GROUP *******************************/
    public static final PrivateElementEntry IMS_OVERLAY_BITPOSITION = PrivateElementEntry.createImsEntry(OVERLAY_SHADOW_GROUP, 0x01, 3, "Overlay bit position");

    /******************** The IMS private block tags in the MELVAVO_GROUP *********************/
    public static final PrivateElementEntry IMS_IV_SOURCE_NAME = PrivateElementEntry.createIvEntry(MELVAVO_GROUP, 0x01, 6, "MelvaVo Source Name");
    public static final PrivateElementEntry IMS_PREVIEW_IMAGE_ID = PrivateElementEntry.createIvEntry(MELVAVO_GROUP, 0x02, 6, "Preview Image Id");

    /******************** The IV Markup private block tags in the MELVAVO_MARKUP_GROUP ***************/
    public static final PrivateElementEntry IMS_IV_MARKUP_TYPE = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x01, 6, "MelvaVo Markup Type");
    public static final PrivateElementEntry IMS_IV_MARKUP_TEXT = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x02, 13, "MelvaVo Markup Text");
    public static final PrivateElementEntry IMS_IV_MARKUP_TEXT_OFFSET = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x03, 20, "MelvaVo Markup Text Offset");
    public static final PrivateElementEntry IMS_IV_MARKUP_POSITION = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x04, 20, "MelvaVo Markup Position");
    public static final PrivateElementEntry IMS_IV_MARKUP_HALF_VECTOR = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x05, 20, "MelvaVo Markup Half-Vector");
    public static final PrivateElementEntry IMS_IV_MARKUP_VECTOR1 = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x06, 20, "MelvaVo Markup Vector 1");
    public static final PrivateElementEntry IMS_IV_MARKUP_VECTOR2 = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x07, 20, "MelvaVo Markup Vector 2");
    public static final PrivateElementEntry IMS_IV_MARKUP_ORTHOGONAL_POSITION = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x08, 20, "MelvaVo Markup Orthogonal Position");
    public static final PrivateElementEntry IMS_IV_MARKUP_ORTHOGONAL_HALF_VECTOR = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x09, 20, "MelvaVo Markup Orthogonal Half-Vector");
    public static final PrivateElementEntry IMS_IV_MARKUP_MINIMUM_LENGTH = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x0a, 20, "MelvaVo Markup Minimum Length");
    public static final PrivateElementEntry IMS_IV_MARKUP_NUMBER_OF_POLYGONS = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x0b, 19, "MelvaVo Markup Number of Polygons");
    public static final PrivateElementEntry IMS_IV_MARKUP_POLYGON_LENGTH = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x0c, 19, "MelvaVo Markup Length of Polygons");
    public static final PrivateElementEntry IMS_IV_MARKUP_POINTS = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x0d, 20, "MelvaVo Markup Points");
    public static final PrivateElementEntry IMS_IV_MARKUP_SLICE_SEPARATION = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x0e, 20, "MelvaVo Markup Slice Separation");
    public static final PrivateElementEntry IMS_IV_MARKUP_VOLUME_OF_INTEREST = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x0f, 3, "MelvaVo Markup VOI Index");
    public static final PrivateElementEntry IMS_IV_MARKUP_SAGITTAL_TEXT_OFFSET = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x10, 20, "MelvaVo Markup Sagittal Text Offset");
    public static final PrivateElementEntry IMS_IV_MARKUP_DEFAULT_TEXT_OFFSET = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x11, 20, "MelvaVo Markup Default Text Offset");
    public static final PrivateElementEntry IMS_IV_MARKUP_DATASET_TOOL_ID = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x20, 6, "MelvaVo Markup Dataset Tool ID");
    public static final PrivateElementEntry IMS_IV_MARKUP_DISTANCE_CALIBRATION = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x21, 20, "MelvaVo Markup Distance Calibration");
    public static final PrivateElementEntry IMS_IV_MARKUP_IMAGE_GRID_ORIGIN = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x30, 20, "MelvaVo Markup Image Grid Origin");
    public static final PrivateElementEntry IMS_IV_MARKUP_IMAGE_GRID_PIXEL_ROW_VECTOR = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x31, 20, "MelvaVo Markup Image Grid Pixel Row Vector");
    public static final PrivateElementEntry IMS_IV_MARKUP_IMAGE_GRID_PIXEL_COLUMN_VECTOR = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x32, 20, "MelvaVo Markup Image Grid Pixel Column Vector");
    public static final PrivateElementEntry IMS_IV_MARKUP_IMAGE_GRID_IS_CALIBRATED = PrivateElementEntry.createIvEntry(MELVAVO_MARKUP_GROUP, 0x33, 9, "MelvaVo Markup Image Grid Is Calibrated");

    /** The IV Advanced Visualization private block tags in the MELVAVO_ADVANCED_VISUALIZATION_GROUP **/
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_PRESENTATION_BIN_SIZE = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x01, 3, "MelvaVo Advanced Visualization Presentation Bin Size");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_PRESENTATION_BIN = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x02, 10, "MelvaVo Advanced Visualization Presentation Bin");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_RENDER_TYPE = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x03, 6, "MelvaVo Advanced Visualization RenderType");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_ROW_VECTOR = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x04, 20, "MelvaVo Advanced Visualization Row Vector");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_COLUMN_VECTOR = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x05, 20, "MelvaVo Advanced Visualization Column Vector");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_SLAB_THICKNESS = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x06, 20, "MelvaVo Advanced Visualization Slab Thickness");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_ORIGINAL_DATASET_SERIES_UID = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x07, 6, "MelvaVo Advanced Visualization Original Dataset Series UID");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_TRANSFER_FUNCTION_TYPE = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x08, 6, "MelvaVo Advanced Visualization Transfer Function Type");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_SOURCE_FIRST_SOP_UID = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x09, 6, "MelvaVo Advanced Visualization Source Dataset Sub Volume First SOP UID");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_SOURCE_LAST_SOP_UID = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x10, 6, "MelvaVo Advanced Visualization Source Dataset Sub Volume Last SOP UID");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_CREATION_ALGORITHM = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x11, 6, "MelvaVo Advanced Visualization Sub volume creation algorithm");
    public static final PrivateElementEntry IMS_IV_ADVANCED_VISUALIZATION_NUMBER_OF_IMAGES = PrivateElementEntry.createIvEntry(MELVAVO_ADVANCED_VISUALIZATION_GROUP, 0x12, 3, "MelvaVo Advanced Visualization Numbe of images in Sub volume");

    /**
     * This controls whether a string setter also registers its relocated tag in the DDict
     * dictionary.
     */
    enum DictionaryStrategy {
        ADD_TO_DICTIONARY,
        DO_NOT_ADD_TO_DICTIONARY;
    }

    public enum PendingMoveType {
        PUSH("push"), PULL("pull"), NONE("none");

        private final String mValue;

        private PendingMoveType(final String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

        /**
         * Matches the lowercase strings push, pull and none exactly; any other value, including
         * different case, throws. A null argument throws NullPointerException.
         */
        public static PendingMoveType stringToMoveType(final String moveString) {
            for (final PendingMoveType moveType : PendingMoveType.values()) {
                if (moveString.equals(moveType.toString())) {
                    return moveType;
                }
            }
            throw new IllegalArgumentException("Unknown Move Type: '" + moveString
                    + "'. Can't convert to one of the possible Pending"
                    + " move types: " + Arrays.toString(PendingMoveType.values())
                    + ". Check dicom image element " + PrivateElement.IMS_PENDING_MOVE_REQUEST);
        }
    }

    private int mTransferSyntax;
    private int mNumberOfSubitems;

    /**
     * mTransferSyntax fixes the byte order of all instance reads and writes. nbSubItems sets the
     * length of vectors created on a first write.
     */
    public PrivateElement(int transferSyntax, int nbSubItems) {
        mTransferSyntax = transferSyntax;
        mNumberOfSubitems = nbSubItems;
    }

    public static String getImsGroupNumber(DicomObject dicomObject) throws DicomException {
        return getPrivateString(dicomObject, IMS_GROUP_NUMBER);
    }

    public static void setImsGroupNumber(DicomObject dicomObject, String groupNumber, boolean overwriteIfExists) throws DicomException {
        setPrivateString(dicomObject, IMS_GROUP_NUMBER, groupNumber, overwriteIfExists);
    }

    public static void deleteImsGroupNumber(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_GROUP_NUMBER);
    }

    public static String getImsInstitution(DicomObject dicomObject) throws DicomException {
        return getPrivateString(dicomObject, IMS_INSTITUTION);
    }

    public static void setImsInstitution(DicomObject dicomObject, String institution, boolean overwriteIfExists) throws DicomException {
        setPrivateString(dicomObject, IMS_INSTITUTION, institution, overwriteIfExists);
    }

    public static void setImsPostFix(DicomObject dicomObject, String postFix, boolean overwriteIfExists) throws DicomException {
        // Unlike the other string setters, this one registers the relocated tag in the dictionary,
        // using the entry's type and description before setting the value.
        setPrivateString(dicomObject, IMS_POST_FIX.getGroup(), IMS_POST_FIX.getElement(), IMS_POST_FIX.getType(),
                IMS_POST_FIX.getDescription(), IMS_POST_FIX.getBlockName(), postFix, overwriteIfExists, DictionaryStrategy.ADD_TO_DICTIONARY);
    }

    public static void deleteImsInstitution(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_INSTITUTION);
    }

    public static String getImsDestination(DicomObject dicomObject) throws DicomException {
        return getPrivateString(dicomObject, IMS_AE_TITLE_DESTINATION);
    }

    public static void setImsDestination(DicomObject dicomObject, String destination, boolean overwriteIfExists) throws DicomException {
        setPrivateString(dicomObject, IMS_AE_TITLE_DESTINATION, destination, overwriteIfExists);
    }

    public static void deleteImsDestination(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_AE_TITLE_DESTINATION);
    }

    public static String getImsSourceAeTitle(DicomObject dicomObject) throws DicomException {
        return getPrivateString(dicomObject, IMS_SOURCE_AE_TITLE);
    }

    public static void setImsSourceAeTitle(DicomObject dicomObject, String aeTitle, boolean overwriteIfExists) throws DicomException {
        setPrivateString(dicomObject, IMS_SOURCE_AE_TITLE, aeTitle, overwriteIfExists);
    }

    public static void deleteImsSourceAeTitle(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_SOURCE_AE_TITLE);
    }

    public static String getImsIvSourceName(DicomObject dicomObject) throws DicomException {
        String srcName = getPrivateString(dicomObject, IMS_IV_SOURCE_NAME);
        if (srcName == null) {
            // This falls back to the element stored under the IMS block name, so objects that
            // carry the source name in either block are read.
            srcName = getPrivateString(dicomObject, IMS_IV_SOURCE_NAME.getGroup(), IMS_IV_SOURCE_NAME.getElement(), IMS_BLOCK_NAME);
        }
        return srcName;
    }

    public static void setImsIvSourceName(DicomObject dicomOjbect, String sourceName, boolean overwriteIfExists) throws DicomException {
        setPrivateString(dicomOjbect, IMS_IV_SOURCE_NAME, sourceName, overwriteIfExists);
    }

    public static void deleteImsIvSourceName(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_IV_SOURCE_NAME);
    }

    public static String getImsOwner(DicomObject dicomObject) throws DicomException {
        return getPrivateString(dicomObject, IMS_SERIES_OWNER);
    }

    public static void setImsOwner(DicomObject dicomObject, String owner, boolean overwriteIfExists) throws DicomException {
        setPrivateString(dicomObject, IMS_SERIES_OWNER, owner, overwriteIfExists);
    }

    public static void deleteImsOwner(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_SERIES_OWNER);
    }

    public static boolean getImsDeferredValidation(DicomObject dicomObject) throws DicomException {
        String value = getPrivateString(dicomObject, IMS_DEFERRED_VALIDATION);
        // Only the exact string "true" counts as true. A missing element, "TRUE", or any other
        // text reads as false.
        return "true".equals(value);
    }

    public static void setImsDeferredValidation(DicomObject dicomObject, boolean deferredValidation, boolean overwriteIfExists) throws DicomException {
        // Booleans are stored as the text "true" or "false", which matches the exact comparison in
        // the getter.
        setPrivateString(dicomObject, IMS_DEFERRED_VALIDATION, deferredValidation ? "true" : "false", overwriteIfExists);
    }

    public static void deleteImsDeferredValidation(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_DEFERRED_VALIDATION);
    }

    /**
     * This method gets the "use Source Ae" boolean element from dicomObject.
     *
     * @param dicomObject
     *            - the DicomObject to retreive the "use source AE" from
     * @return A boolean
     * @throws DicomException
     *             if there is a problem reading the element
     */
    static public boolean getImsUseSourceAe(DicomObject dicomObject) throws DicomException {
        String value = getPrivateString(dicomObject, IMS_USE_SOURCE_AE);
        return "true".equals(value);
    }

    /**
     * This method sets the "use Source Ae" element in the dicomObject to useSourceAe Boolean.
     *
     * @param dicomObject
     *            - the DicomObject to update with the given "use source AE"
     * @param useSourceAe
     *            - the value to set the "use source AE" element the dicomObject
     * @param overwriteExisting
     *            - a boolean indicating whether or not overwrite the original value
     * @throws DicomException
     *             if there is a problem setting the element
     */
    static public void setImsUseSourceAe(DicomObject dicomObject, boolean useSourceAe, boolean overwriteExisting) throws DicomException {
        setPrivateString(dicomObject, IMS_USE_SOURCE_AE, useSourceAe ? "true" : "false", overwriteExisting);
    }

    /**
     * This method deletes the "use source AE" element in dicomObject.
     *
     * @param dicomObject
     *            - the DicomObject to remove the "use source AE" element from
     * @throws DicomException
     *             if there is a problem deleting the element
     */
    static public void deleteImsUseSourceAe(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_USE_SOURCE_AE);
    }

    public double getImsImageBytesTransferred(DicomObject dicomObject, int index) throws DicomException {
        return getPrivateDouble(dicomObject, IMS_IMAGE_BYTES_TRANSFERRED, index);
    }

    public void setImsImageBytesTransferred(DicomObject dicomObject, double bytesTransferred, int index) throws DicomException {
        setPrivateDouble(dicomObject, IMS_IMAGE_BYTES_TRANSFERRED, bytesTransferred, index);
    }

    public static void deleteImsImageBytesTransferred(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_IMAGE_BYTES_TRANSFERRED);
    }

    public int getImsHistogramPercentiles(DicomObject dicomObject, int index) throws DicomException {
        return getPrivateUnsignedShort(dicomObject, IMS_HISTOGRAM_PERCENTILES, index);
    }

    public void setImsHistogramPercentiles(DicomObject dicomObject, int histogramPercentiles, int index) throws DicomException {
        setPrivateUnsignedShort(dicomObject, IMS_HISTOGRAM_PERCENTILES, histogramPercentiles, index);
    }

    public static void deleteImsHistogramPercentiles(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_HISTOGRAM_PERCENTILES);
    }

    public double getImsHistogramPercentileValues(DicomObject dicomObject, int index) throws DicomException {
        return getPrivateDouble(dicomObject, IMS_HISTOGRAM_PERCENTILE_VALUES, index);
    }

    public void setImsHistogramPercentileValues(DicomObject dicomObject, double histogramPercentileValues, int index) throws DicomException {
        setPrivateDouble(dicomObject, IMS_HISTOGRAM_PERCENTILE_VALUES, histogramPercentileValues, index);
    }

    public static void deleteImsHistogramPercentileValues(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_HISTOGRAM_PERCENTILE_VALUES);
    }

    public double getImsImageQuality(DicomObject dicomObject, int index) throws DicomException {
        return getPrivateDouble(dicomObject, IMS_IMAGE_QUALITY, index);
    }

    public void setImsImageQuality(DicomObject dicomObject, double imageQuality, int index) throws DicomException {
        setPrivateDouble(dicomObject, IMS_IMAGE_QUALITY, imageQuality, index);
    }

    public static void deleteImsImageQuality(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_IMAGE_QUALITY);
    }

    public double getImsImageCompressionFraction(DicomObject dicomObject, int index) throws DicomException {
        return getPrivateDouble(dicomObject, IMS_IMAGE_COMPRESSION_FRACTION, index);
    }

    public void setImsImageCompressionFraction(DicomObject dicomObject, double imageCompressionFraction, int index) throws DicomException {
        setPrivateDouble(dicomObject, IMS_IMAGE_COMPRESSION_FRACTION, imageCompressionFraction, index);
    }

    public static void deleteImsCompressionFraction(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_IMAGE_COMPRESSION_FRACTION);
    }

    public static String getImsPostFix(DicomObject object) throws DicomException {
        return getPrivateString(object, IMS_POST_FIX);
    }

    public static void deleteImsPostFix(DicomObject object) throws DicomException {
        deletePrivateElement(object, IMS_POST_FIX);
    }

    /**
     * This method gets the "Stripped Pixel Data" boolean element from dicomObject.
     *
     * @param dicomObject
     *            - the DicomObject to get the "Stripped Pixel Data" element from
     * @return a boolean value
     * @throws DicomException
     *             if there is a problem reading the element
     */
    static public boolean getImsStrippedPixelData(DicomObject dicomObject) throws DicomException {
        String strippedPixels = PrivateElement.getPrivateString(dicomObject, IMS_STRIPPED_PIXEL_DATA);
        return "true".equals(strippedPixels);
    }

    /**
     * This method sets the "Stripped Pixel Data" element in the dicomObject to stripPixelData Boolean.
     *
     * @param dicomObject
     *            - the DicomObject to update with the given "Stripped Pixel Data" element
     * @param stripPixelData
     *            - the value to set the "Stripped Pixel Data" element in the dicomObject
     * @param overwriteExisting
     *            - a boolean indicating whether or not overwrite the original value
     * @throws DicomException
     *             if there is a problem setting the element
     */
    static public void setImsStrippedPixelData(DicomObject dicomObject, boolean stripPixelData, boolean overwriteExisting) throws DicomException {
        PrivateElement.setPrivateString(dicomObject, IMS_STRIPPED_PIXEL_DATA, (stripPixelData ? "true" : "false"), overwriteExisting);
    }

    /**
     * This method deletes the "Stripped Pixel Data" element in dicomObject.
     *
     * @param dicomObject
     *            - the DicomObject to delete the "stripped pixled data" element from
     * @throws DicomException
     *             if there is a problem deleting the element
     */
    static public void deleteImsStrippedPixelData(DicomObject dicomObject) throws DicomException {
        PrivateElement.deletePrivateElement(dicomObject, IMS_STRIPPED_PIXEL_DATA);
    }

    /**
     * This method deletes the "IMS Association Date" and "IMS Association Time" elements from dicomObject.
     *
     * @param dicomObject
     *            - the DicomObject to remove the date and time elements from
     * @throws DicomException
     *             if there is a problem deleting the elements
     */
    static public void deleteImsAssociationDateAndTime(DicomObject dicomObject) throws DicomException {
        // Each of the two elements is deleted independently. A missing one is skipped silently.
        deletePrivateElement(dicomObject, IMS_ASSOCIATION_DATE);
        deletePrivateElement(dicomObject, IMS_ASSOCIATION_TIME);
    }

    /**
     * This method returns the IMS file element associated with a privateTag.
     *
     * @param dicomObject
     *            - the DicomObject to retreive the tag from
     * @param privateTag
     *            - the private tag to look up
     * @return the string associated with privateTag, null if no value is found
     * @throws DicomException
     *             if there is an error looking up one of the tags
     */
    static public String getPrivateString(DicomObject dicomObject, PrivateElementEntry privateTag) throws DicomException {
        return getPrivateString(dicomObject, privateTag.getGroup(), privateTag.getElement(), privateTag.getBlockName());
    }

    static public String getPrivateString(DicomObject dicomObject, int group, int element) throws DicomException {
        return getPrivateString(dicomObject, group, element, determineBlockName(group, element));
    }

    /**
     * This method returns the IMS file element associated with a privateTag.
     *
     * @param dicomObject
     *            - the DicomObject to retreive the tag from
     * @param group
     *            - the group number
     * @param element
     *            - the element number
     * @param blockName
     *            - the IMS block name
     * @return the string associated with privateTag, null if no value is found
     * @throws DicomException
     *             if there is an error looking up one of the tags
     */
    static public String getPrivateString(DicomObject dicomObject, int group, int element, String blockName) throws DicomException {
        String retVal = null;

        int oldStyleElement = getRelocatedElement(dicomObject, group, element, blockName);

        // A negative value means the block name is not reserved in this group, so null is returned
        // without looking at any element.
        if (oldStyleElement >= 0) { // the element is in the old style position
            retVal = getDicomString(dicomObject, group, oldStyleElement);
        }

        return retVal;
    }

    static public int getRelocatedElement(DicomObject dicomObject, int group, int element, String blockName)
                throws DicomException {
        int imsPrivateBlock = findImsPrivateBlock(dicomObject, group, blockName);
        if (imsPrivateBlock < 0) {
            return -1;
        }
        // This composes the actual tag element from the reserved block and the low byte of the
        // logical element. For example, block 0x10 with element 0x02 gives 0x1002. Any high bits
        // of element are discarded.
        return (imsPrivateBlock << 8) | (element & 0xff);
    }

    /**
     * This method returns the byte associated with privateTag at location index.
     *
     * @param dicomObject
     *            - the DicomObject to retreive the tag from
     * @param privateElement
     *            - a privateElement to look up
     * @param index
     *            - the location to look up information at (index = 0 is the first location)
     * @return the Byte (or the byte as an int) associated with privateTag in dicomObject at location specified by index
     * @throws DicomException
     *             if there is an error looking up one of the tags
     */
    static public int getPrivateByte(DicomObject dicomObject, PrivateElementEntry privateElement, int index) throws DicomException {
        return getPrivateByte(dicomObject, privateElement.getGroup(), privateElement.getElement(), privateElement.getBlockName(), index);
    }

    static public int getPrivateByte(DicomObject dicomObject, int group, int element, int index) throws DicomException {
        return getPrivateByte(dicomObject, group, element, determineBlockName(group, element), index);
    }

    static private int getPrivateByte(DicomObject dicomObject, int group, int element, String blockName, int index) throws DicomException {
        // MAX_VALUE is returned when the block is not reserved. The block is never created on a
        // read.
        int retVal = Integer.MAX_VALUE; // No such tag

        int oldStyleIMSOwner = findImsPrivateBlock(dicomObject, group, blockName);
        if (oldStyleIMSOwner < 0) { // The block is not indicated
            return retVal;
        }
        oldStyleIMSOwner = (oldStyleIMSOwner << 8) | (element & 0xff);
        retVal = getDicomByte(dicomObject, group, oldStyleIMSOwner, index);
        return retVal;
    }

    public int getPrivateUnsignedShort(DicomObject dicomObject, PrivateElementEntry privateElement, int index) throws DicomException {
        return getPrivateUnsignedShort(dicomObject, privateElement.getGroup(), privateElement.getElement(), privateElement.getBlockName(), index, this.mTransferSyntax);
    }

    public int getPrivateUnsignedShort(DicomObject dicomObject, int group, int element, int index) throws DicomException {
        return getPrivateUnsignedShort(dicomObject, group, element, determineBlockName(group, element), index, this.mTransferSyntax);
    }

    static private int getPrivateUnsignedShort(DicomObject dicomObject, int group, int element, String block, int index,
            int transferSyntax) throws DicomException {
        int retVal = Integer.MAX_VALUE; // No such tag

        int oldStyleIMSOwner = findImsPrivateBlock(dicomObject, group, block);
        if (oldStyleIMSOwner < 0) { // The block is not indicated
            return retVal;
        }
        oldStyleIMSOwner = (oldStyleIMSOwner << 8) | (element & 0xff);
        retVal = getDicomUnsignedShort(dicomObject, group, oldStyleIMSOwner, index, transferSyntax);
        return retVal;
    }

    public int getPrivateSignedInteger(DicomObject dicomObject, PrivateElementEntry privateElement, int index) throws DicomException {
        return getPrivateSignedInteger(dicomObject, privateElement.getGroup(), privateElement.getElement(), privateElement.getBlockName(), index);
    }

    public int getPrivateIntegerString(DicomObject dicomObject, PrivateElementEntry privateElement) throws DicomException {
        return getPrivateIntegerString(dicomObject, privateElement.getGroup(), privateElement.getElement(), privateElement.getBlockName());
    }

    public void setPrivateIntegerString(DicomObject dicomObject, PrivateElementEntry privateElement, int oldStyleValue) throws DicomException {
        setPrivateIntegerString(dicomObject, privateElement.getGroup(), privateElement.getElement(), privateElement.getBlockName(), oldStyleValue);
    }

    public int getPrivateSignedInteger(DicomObject dicomObject, int group, int element, int index) throws DicomException {
        return getPrivateSignedInteger(dicomObject, group, element, determineBlockName(group, element), index);
    }

    private int getPrivateSignedInteger(DicomObject dicomObject, int group, int element, String block, int index) throws DicomException {
        int retVal = Integer.MAX_VALUE; // No such tag

        int oldStyleIMSOwner = findImsPrivateBlock(dicomObject, group, block);
        if (oldStyleIMSOwner < 0) { // The block is not indicated
            return retVal;
        }
        oldStyleIMSOwner = (oldStyleIMSOwner << 8) | (element & 0xff);
        retVal = getDicomSignedLong(dicomObject, group, oldStyleIMSOwner, index);
        return retVal;
    }

    private int getPrivateIntegerString(DicomObject dicomObject, int group, int element, String blockName) throws DicomException {
        int retVal = Integer.MAX_VALUE; // No such tag

        int oldStyleIMSOwner = findImsPrivateBlock(dicomObject, group, blockName);
        if (oldStyleIMSOwner < 0) { // The block is not indicated
            return retVal;
        }

        oldStyleIMSOwner = (oldStyleIMSOwner << 8) | (element & 0xff);
        retVal = getDicomIntegerString(dicomObject, group, oldStyleIMSOwner);
        return retVal;
    }

    /**
     * A missing block is created before the element is written, so even a value that is never read
     * reserves a slot.
     */
    private void setPrivateIntegerString(DicomObject dicomObject, int group, int element, String blockName, int oldStyleValue) throws DicomException {
        int oldStyleIMSOwner = findImsPrivateBlock(dicomObject, group, blockName);
        if (oldStyleIMSOwner < 0) { // the block is not indicated
            oldStyleIMSOwner = createImsPrivateBlock(dicomObject, group, blockName);
        }

        oldStyleIMSOwner = (oldStyleIMSOwner << 8) | (element & 0xff);
        setDicomIntegerString(dicomObject, group, oldStyleIMSOwner, oldStyleValue);
    }

    public double getPrivateDouble(DicomObject dicomObject, PrivateElementEntry privateElement, int index) throws DicomException {
        return getPrivateDouble(dicomObject, privateElement.getGroup(), privateElement.getElement(), privateElement.getBlockName(), index);
    }

    public double getPrivateDouble(DicomObject dicomObject, int group, int element, int index) throws DicomException {
        return getPrivateDouble(dicomObject, group, element, determineBlockName(group, element), index);
    }

    private double getPrivateDouble(DicomObject dicomObject, int group, int element, String block, int index) throws DicomException {
        double retVal = Double.MAX_VALUE; // No such tag

        int oldStyleIMSOwner = findImsPrivateBlock(dicomObject, group, block);
        if (oldStyleIMSOwner < 0) { // The block is not indicated
            return retVal;
        }
        oldStyleIMSOwner = (oldStyleIMSOwner << 8) | (element & 0xff);
        retVal = getDicomDouble(dicomObject, group, oldStyleIMSOwner, index);
        return retVal;
    }

    /**
     * This method will update the private block of the tag, creating the block if needed.
     * <br>
     * All validation of the dicom tag is peformed by the caller.
     *
     * @param dicomObject
     *            - the Dicom Object to set this value in
     * @param privateElement
     *            - the private tag to set
     * @param tagValue
     *            - the new value of this tag
     * @param forceSet
     *            - force the set operation even if there is an existing tag
     * @throws DicomException
     */
    static public void setPrivateString(DicomObject dicomObject, PrivateElementEntry privateElement, String tagValue, boolean forceSet) throws DicomException {
        setPrivateString(dicomObject, privateElement.getGroup(), privateElement.getElement(), privateElement.getType(),
                privateElement.getDescription(), privateElement.getBlockName(), tagValue, forceSet);
    }

    public static void setPrivateString(DicomObject dicomObject, int group, int element, String value, boolean forceSet) throws DicomException {
        // A type of 0 and the "Undefined" description mean the dictionary is never touched on this
        // path.
        setPrivateString(dicomObject, group, element, 0, "Undefined", determineBlockName(group, element), value, forceSet);
    }

    private static void addPrivateTagToDictionary(int group, int element, int type, String description) throws DicomException {
        // The value 1189 is what this code treats as "no entry". Existing dictionary entries are
        // never replaced, so the first registered type and description for a tag stay in place.
        if (DDict.lookupDDict(group, element) == 1189) { // not yet in the dictionary
            // The value multiplicity is registered as "1".
            DDict.addEntry(new DDictEntry(group, element, type, description, "1"));
        }
    }

    public static void setPrivateString(DicomObject dicomObject, int group, int element, int type, String description, String blockName, String value, boolean forceSet)
                throws DicomException {
        setPrivateString(dicomObject, group, element, type, description, blockName, value, forceSet, DictionaryStrategy.DO_NOT_ADD_TO_DICTIONARY);
    }

    private static void setPrivateString(DicomObject dicomObject, int group, int element, int type, String description, String blockName, String value, boolean forceSet,
            DictionaryStrategy strategy) throws DicomException {
        int oldStyleIMSOwner = findImsPrivateBlock(dicomObject, group, blockName);

        if (oldStyleIMSOwner < 0) {
            oldStyleIMSOwner = createImsPrivateBlock(dicomObject, group, blockName);
        }

        oldStyleIMSOwner = (oldStyleIMSOwner << 8) | (element & 0xff);

        // Without forceSet, an existing value at the relocated tag is kept and the dictionary is
        // left untouched. The block is still created first, even when nothing is written.
        if (forceSet || dicomObject.get_ge(group, oldStyleIMSOwner) == null) {
            // A type of 0 marks an entry with no known type, for example the "Undefined" entry
            // from the int-based overload. Such entries are never added to the dictionary.
            if (strategy == DictionaryStrategy.ADD_TO_DICTIONARY && type != 0) {
                addPrivateTagToDictionary(group, oldStyleIMSOwner, type, description);
            }
            dicomObject.set_ge(group, oldStyleIMSOwner, value, 0);
        }
    }

    /**
     * @param dicomObject
     *            - the object containing the private tag
     * @param multiValueElement
     *            - the private tag holding the sequence
     * @return a list of IMS dicom objects present as private
     * @throws DicomException
     */
    public List getPrivateSequence(DicomObject dicomObject, PrivateElementEntry multiValueElement) throws DicomException {
        return getPrivateSequence(dicomObject, multiValueElement.getGroup(), multiValueElement.getElement(), multiValueElement.getBlockName(), this.mTransferSyntax);
    }

    /**
     * Raw byte content is decoded below with the given transferSyntax, which should match the
     * one used when the sequence was written.
     */
    static private List getPrivateSequence(DicomObject dicomObject, int group, int element, String blockName, int transferSyntax) throws DicomException {
        int oldStyleTag = getRelocatedElement(dicomObject, group, element, blockName);
        if (oldStyleTag < 0) {
            return Collections.EMPTY_LIST;
        }
        int index = 0;
        List originalTagItems;
        int numberOfItems = dicomObject.getSize_ge(group, oldStyleTag);
        // A size of -1 from getSize_ge means the element is absent, which gives an empty list
        // rather than an error.
        if (numberOfItems == -1) { // Not available
            return Collections.EMPTY_LIST;
        } else if (dicomObject.getType_ge(group, oldStyleTag) == 10) { // sequence type
            originalTagItems = new ArrayList(numberOfItems);
            while (index < numberOfItems) {
                Object item = dicomObject.get_ge(group, oldStyleTag, index);
                if (item instanceof DicomObject) {
                    originalTagItems.add(item);
                } else {
                    // Every item of a native sequence must be a DicomObject. The first item of any
                    // other class aborts the whole read.
                    throw new DicomException("Invalid item type " + item.getClass() + " when reading private sequence "
                            + printTag(group, element));
                }
                index++;
            }
        } else {
            Object privateElement = dicomObject.get_ge(group, oldStyleTag);
            if (privateElement == null) {
                return Collections.EMPTY_LIST;
            }
            if (privateElement instanceof byte[]) {
                // A raw byte value is parsed as item-framed data, which is the form that
                // setPrivateSequence writes.
                return readSequenceFromByteArray((byte[]) privateElement, transferSyntax);
            }
            throw new DicomException("Unknown object type returned from private sequence " + printTag(group, element)
                    + ". Class is of type " + privateElement.getClass().toString());
        }

        return originalTagItems;
    }

    static private List readSequenceFromByteArray(byte[] privateElementBytes, int transferSyntax) throws DicomException {
        ByteBuffer dicomInputStream = ByteBuffer.wrap(privateElementBytes);
        dicomInputStream.rewind();
        setByteOrder(dicomInputStream, JdtUtil.isLittleEndian(transferSyntax));
        List objList = new ArrayList();

        // The layout is a sequence of (FFFE,E000) item headers, each with a 4-byte length and that
        // many bytes of encoded object. A (FFFE,E0DD) delimiter ends parsing early. Empty input
        // gives an empty list.
        while (dicomInputStream.remaining() != 0) {
            // item header: tag (4 bytes) and length (4 bytes)
            if (dicomInputStream.remaining() < 8) {
                throw new DicomException("Premature end of private DICOM sequence when reading item header");
            }
            int group = dicomInputStream.getShort() & 0xffff;
            int element = dicomInputStream.getShort() & 0xffff;
            int length = dicomInputStream.getInt();

            if (group != 0xfffe) {
                throw new DicomException("Unexpected item tag in private DICOM sequence " + printTag(group, element));
            }
            if (element == 0xe0dd) {
                break;
            } else if (element != 0xe000) {
                throw new DicomException("Unexpected item tag in private DICOM sequence (" + Integer.toHexString(group)
                        + ", " + Integer.toHexString(element) + ")");
            }
            // Each length is checked against the remaining bytes, so a truncated buffer raises
            // DicomException instead of a buffer underflow. A negative length would pass this
            // check and fail in the array allocation.
            if (dicomInputStream.remaining() < length) {
                throw new DicomException("Premature end of private DICOM sequence when reading item value");
            }
            byte[] buffer = new byte[length];
            dicomInputStream.get(buffer, 0, length);
            objList.add(readDicomObjectFromByteArray(buffer, transferSyntax));
        }
        return objList;
    }

    static private String printTag(int group, int element) {
        return "(" + Integer.toHexString(group) + ", " + Integer.toHexString(element) + ")";
    }

    static private DicomObject readDicomObjectFromByteArray(byte[] privateElementBytes, int transferSyntax) throws DicomException {
        try {
            DicomObject element = new DicomObject();
            element.read(new ByteArrayInputStream(privateElementBytes), transferSyntax, true);
            return element;
        } catch (IOException ioe) {
            throw new DicomException(ioe.getMessage());
        }
    }

    /**
     * @param dicomObject
     *            - the object in which the private tag is to be set
     * @param multiValueElement
     *            - the private tag to hold the sequence
     * @param privateSequence
     *            - the list of ims dicom objects to be added to the private tag
     * @throws DicomException
     */
    public void setPrivateSequence(DicomObject dicomObject, PrivateElementEntry multiValueElement, List privateSequence) throws DicomException {
        setPrivateSequence(dicomObject, multiValueElement.getGroup(), multiValueElement.getElement(), multiValueElement.getBlockName(), privateSequence);
    }

    private void setPrivateSequence(DicomObject dicomObject, int group, int element, String blockName, List privateSequence) throws DicomException {
        int oldStyleTag = findImsPrivateBlock(dicomObject, group, blockName);
        if (oldStyleTag < 0) { // the block is not indicated
            oldStyleTag = createImsPrivateBlock(dicomObject, group, blockName);
        }
        oldStyleTag = (oldStyleTag << 8) | (element & 0xff);
        // The sequence is always stored as raw bytes, not as a native sequence. Any previous value
        // is replaced regardless of overwrite flags.
        dicomObject.set_ge(group, oldStyleTag, getSequenceAsByteArray(privateSequence, this.mTransferSyntax));
    }

    static private byte[] getSequenceAsByteArray(List sequence, int transferSyntax) throws DicomException {
        byte[] thisItemArray;
        List itemArrays = new ArrayList();
        int returnArraySize = 0;
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
            thisItemArray = getDicomObjectAsByteArray((DicomObject) it.next(), transferSyntax);
            itemArrays.add(thisItemArray);
            // item header: tag (4 bytes) and length (4 bytes)
            returnArraySize += thisItemArray.length + 4 + 4;
        }
        // No sequence delimiter item is written. An empty list yields an empty array, which reads
        // back as an empty list.
        ByteBuffer dicomSequence = ByteBuffer.allocate(returnArraySize);
        dicomSequence.rewind();
        // The header fields follow the instance's transfer syntax. readSequenceFromByteArray must
        // use the same order for the headers to parse.
        setByteOrder(dicomSequence, JdtUtil.isLittleEndian(transferSyntax));
        byte[] itemBytes;
        for (it = itemArrays.iterator(); it.hasNext();) {
            itemBytes = (byte[]) it.next();
            // encode item header
            dicomSequence.putShort((short) 0xfffe);
            dicomSequence.putShort((short) 0xe000);
            dicomSequence.putInt(itemBytes.length);
            dicomSequence.put(itemBytes);
        }
        dicomSequence.rewind();
        return dicomSequence.array();
    }

    static private void setByteOrder(ByteBuffer buffer, boolean littleEndian) {
        buffer.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    }

    static private byte[] getDicomObjectAsByteArray(DicomObject element, int transferSyntax) throws DicomException {
        ByteArrayOutputStream sequenceOut = new ByteArrayOutputStream();
        try {
            // The object is written with the instance's transfer syntax. That syntax should match
            // the one used when the bytes are read back.
            element.write(sequenceOut, false, transferSyntax, false);
        } catch (IOException ioe) {
            throw new DicomException(ioe.getMessage());
        }
        return sequenceOut.toByteArray();
    }

    /**
     * This method will update the private block of the tag, creating the block if needed.
     * <br>
     * All validation of the dicom tag is peformed by the caller.
     *
     * @param dicomObject
     *            - the Dicom Object to set this value in
     * @param tagIndex
     *            - the dictionary entry of the tag
     * @param byteValue
     *            - the byte to store
     * @param vectorIndex
     *            - the index of this byte inside the tag vector
     * @throws DicomException
     */
    public void setPrivateByte(DicomObject dicomObject, DDictEntry tagIndex, byte byteValue, int vectorIndex) throws DicomException {
        setPrivateByte(dicomObject, tagIndex.getGroup(), tagIndex.getElement(), byteValue, vectorIndex);
    }

    public void setPrivateByte(DicomObject dicomObject, int group, int elementNumber, byte byteValue, int arrayIndex) throws DicomException {
        setPrivateByte(dicomObject, group, elementNumber, determineBlockName(group, elementNumber), byteValue, arrayIndex);
    }

    private void setPrivateByte(DicomObject dicomObject, int group, int elementNumber, String blockName, byte byteValue, int arrayIndex) throws DicomException {
        int oldStyleLocation = findImsPrivateBlock(dicomObject, group, blockName);
        if (oldStyleLocation < 0) { // owner block not indicated
            oldStyleLocation = createImsPrivateBlock(dicomObject, group, blockName);
        }

        oldStyleLocation = (oldStyleLocation << 8) | (elementNumber & 0xff);
        setDicomByte(dicomObject, group, oldStyleLocation, byteValue, arrayIndex);
    }

    public void setPrivateDouble(DicomObject dicomObject, PrivateElementEntry tagIndex, double doubleValue, int vectorIndex) throws DicomException {
        setPrivateDouble(dicomObject, tagIndex.getGroup(), tagIndex.getElement(), tagIndex.getBlockName(), doubleValue, vectorIndex);
    }

    public void setPrivateDouble(DicomObject dicomObject, int group, int elementNumber, double doubleValue, int arrayIndex) throws DicomException {
        setPrivateDouble(dicomObject, group, elementNumber, determineBlockName(group, elementNumber), doubleValue, arrayIndex);
    }

    private void setPrivateDouble(DicomObject dicomObject, int group, int elementNumber, String blockName, double doubleValue, int arrayIndex) throws DicomException {
        int oldStyleLocation = findImsPrivateBlock(dicomObject, group, blockName);
        if (oldStyleLocation < 0) { // owner block not indicated
            oldStyleLocation = createImsPrivateBlock(dicomObject, group, blockName);
        }

        oldStyleLocation = (oldStyleLocation << 8) | (elementNumber & 0xff);
        setDicomDouble(dicomObject, group, oldStyleLocation, doubleValue, arrayIndex);
    }

    public void setPrivateUnsignedShort(DicomObject dicomObject, PrivateElementEntry privateElement, int shortValue, int vectorIndex) throws DicomException {
        setPrivateUnsignedShort(dicomObject, privateElement.getGroup(), privateElement.getElement(), privateElement.getBlockName(), shortValue, vectorIndex);
    }

    public void setPrivateUnsignedShort(DicomObject dicomObject, int group, int element, int shortValue, int vectorIndex) throws DicomException {
        setPrivateUnsignedShort(dicomObject, group, element, determineBlockName(group, element), shortValue, vectorIndex);
    }

    private void setPrivateUnsignedShort(DicomObject dicomObject, int group, int element, String blockName, int shortValue, int vectorIndex) throws DicomException {
        int oldStyleLocation = findImsPrivateBlock(dicomObject, group, blockName);
        if (oldStyleLocation < 0) {
            oldStyleLocation = createImsPrivateBlock(dicomObject, group, blockName);
        }

        oldStyleLocation = (oldStyleLocation << 8) | (element & 0xff);
        setDicomUnsignedShort(dicomObject, group, oldStyleLocation, shortValue, vectorIndex);
    }

    public void setPrivateSignedInteger(DicomObject dicomObject, PrivateElementEntry privateElement, int longValue, int vectorIndex)
            throws DicomException {
        setPrivateSignedInteger(dicomObject, privateElement.getGroup(), privateElement.getElement(),
                privateElement.getBlockName(), longValue, vectorIndex);
    }

    public void setPrivateSignedInteger(DicomObject dicomObject, int group, int elementNumber, int longValue,
            int vectorIndex) throws DicomException {
        setPrivateSignedInteger(dicomObject, group, elementNumber, determineBlockName(group, elementNumber),
                longValue, vectorIndex);
    }

    private void setPrivateSignedInteger(DicomObject dicomObject, int group, int elementNumber, String blockName, int longValue, int vectorIndex) throws DicomException {
        int oldStyleLocation = findImsPrivateBlock(dicomObject, group, blockName);
        if (oldStyleLocation < 0) {
            oldStyleLocation = createImsPrivateBlock(dicomObject, group, blockName);
        }

        oldStyleLocation = (oldStyleLocation << 8) | (elementNumber & 0xff);
        setDicomSignedLong(dicomObject, group, oldStyleLocation, longValue, vectorIndex);
    }

    /**
     * Removes only private tags.
     *
     * @param dicomObject
     * @param privateElement
     * @throws DicomException
     */
    public static void deletePrivateElement(DicomObject dicomObject, PrivateElementEntry privateElement)
            throws DicomException {
        deletePrivateElement(dicomObject, privateElement.getGroup(), privateElement.getElement(),
                privateElement.getBlockName());
    }

    public static void deletePrivateElement(DicomObject dicomObject, int privateGroup, int element)
            throws DicomException {
        deletePrivateElement(dicomObject, privateGroup, element, determineBlockName(privateGroup, element));
    }

    /**
     * Removes only private tags.
     *
     * @param dicomObject
     * @param privateGroup
     * @param element
     * @param blockName
     * @throws DicomException
     */
    static public void deletePrivateElement(DicomObject dicomObject, int privateGroup, int element, String blockName)
            throws DicomException {
        // The block reservation itself is left in place, even when this removes its last element.
        int owner = findImsPrivateBlock(dicomObject, privateGroup, blockName);
        if (owner < 0) { // The block is not indicated
            return;
        }
        owner = (owner << 8) | (element & 0xff);
        // Only the relocated element is deleted, and only when the block exists in this group.
        dicomObject.deleteItem_ge(privateGroup, owner);
    }

    // /////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    // ////////////////////////////////////////////////////////////

    /**
     * This method will return the private block with the given block name in the group (if one exists); -1 will be returned if there is no such block.
     */
    static private int findImsPrivateBlock(DicomObject dicomObject, int group, String blockName) throws DicomException {
        // This scans the private creator slots 0x0010 to 0x00FF in order and returns the first one
        // whose trimmed string equals blockName. If the name appears twice, the lower slot wins.
        int blockNumber = PRIVATE_BLOCK_MIN;

        while (blockNumber <= PRIVATE_BLOCK_MAX) {
            String thisOwner = getDicomString(dicomObject, group, blockNumber);
            // blockName is the receiver of equals, so an empty slot (null) simply does not match.
            // A null blockName would throw here.
            if (blockName.equals(thisOwner)) { // Bingo, we got a match
                break;
            }
            ++blockNumber;
        }
        if (blockNumber > PRIVATE_BLOCK_MAX) { // Blimey, we didn't find it
            blockNumber = -1;
        }

        return blockNumber;
    }

    /**
     * Locate the next available block and reserve it for the dicom object we are editing.
     */
    static private int createImsPrivateBlock(DicomObject dicomObject, int group, String blockName) throws DicomException {
        // This takes the lowest slot that has no creator string and no data elements in its range.
        // The blockName is written there before any element of the block is set, so later lookups
        // find it.
        int blockNumber = PRIVATE_BLOCK_MIN;

        while (blockNumber <= PRIVATE_BLOCK_MAX) {
            if (isBlockAvailable(dicomObject, group, blockNumber)) {
                dicomObject.set_ge(group, blockNumber, blockName);
                break;
            }
            ++blockNumber;
        }

        if (blockNumber > PRIVATE_BLOCK_MAX) { // oops, no room at the inn
            // This throws only when all slots from 0x10 to 0xFF are in use. Callers that create
            // blocks propagate this instead of writing the element.
            throw new DicomException("No empty slots for private tags.");
        }

        return blockNumber;
    }

    static private boolean isBlockAvailable(DicomObject dicomObject, int group, int blockNumber) throws DicomException {
        if (getDicomString(dicomObject, group, blockNumber) != null) {
            // The block is already reserved
            return false;
        }
        // A slot with data elements but no creator is still treated as taken. Claiming it would
        // attach those elements to the new block name.
        for (int yourIndex = PRIVATE_ELEMENT_MIN; yourIndex < PRIVATE_ELEMENT_MAX; ++yourIndex) {
            int oldStyle = (blockNumber << 8) | (yourIndex & 0xff);
            if (dicomObject.get_ge(group, oldStyle) != null) {
                // One of the tags are set for this block
                return false;
            }
        }
        return true;
    }

    static private String getDicomString(DicomObject dicomObject, int group, int element) throws DicomException {
        String value = null;
        Object content = dicomObject.get_ge(group, element);
        if (content == null) { // the element doesn't exist
            return null;
        }

        if (content instanceof byte[]) {
            value = getStringFromByteArray((byte[]) content);
            // Only trailing spaces are stripped. Leading spaces and other trailing characters are
            // kept, so block-name matches compare the stripped text exactly.
            value = dicomTrimTrailingSpace(value);
        } else if (content instanceof String) {
            value = (String) content;
            value = dicomTrimTrailingSpace(value);
        } else if (content instanceof Number) {
            // Numeric content is converted to its decimal text, so a numeric value never matches a
            // block name.
            value = String.valueOf(content);
            value = dicomTrimTrailingSpace(value);
        } else {
            // Any other content class is reported as an error rather than returned as null.
            throw new DicomException("Unknown object type returned from getDicomTag(" + group + "," + element
                    + "). Class is " + content.getClass().toString());
        }

        return value;
    }

    static private String dicomTrimTrailingSpace(String dicomStr) {
        if (dicomStr != null) {
            // This removes only trailing ' ' characters, which strips the DICOM even-length
            // padding.
            dicomStr = StringStrip.trailing(dicomStr, ' ');
        }

        return dicomStr;
    }

    static private int getDicomUnsignedShort(DicomObject dicomObject, int group, int oldStyle, int index, int transferSyntax) {

        int value = Integer.MAX_VALUE; // No such tag
        // Only item 0 is fetched to decide the storage form. For Integer content, the requested
        // index is fetched separately below.
        Object content = dicomObject.get_ge(group, oldStyle, 0);

        if (content == null) { // something is wrong
            return value;
        }

        if (content instanceof byte[]) {
            byte[] byteValue = (byte[]) content;

            // This bounds check returns MAX_VALUE for an index past the end rather than throwing.
            // For example, index 2 needs at least 6 bytes.
            if ((index * 2 + SIZE_OF_DICOM_SHORT) <= byteValue.length) {
                value = readUnsignedShortFromByteArray(byteValue, index, transferSyntax);
            }
        } else if (content instanceof Integer) {
            int intValue = ((Integer) dicomObject.get_ge(group, oldStyle, index)).intValue();
            // The mask keeps the low 16 bits, so -1 reads back as 65535.
            value = intValue & 0xFFFF;
        }

        return value;
    }

    private void setDicomUnsignedShort(DicomObject dicomObject, int group, int oldStyle, int shortValue, int index) throws DicomException {
        Object content = dicomObject.get_ge(group, oldStyle, 0);

        // On the first write, the vector is sized to mNumberOfSubitems and zero-filled. Writing an
        // index at or beyond that size runs past the allocated bytes.
        if (content == null) { // we will create the vector
            // A dictionary type code of 0 is treated as raw bytes. Any other code stores one
            // Integer per item.
            if (DDict.getTypeCode(group, oldStyle) == 0) { // byte[]
                byte[] byteValue = new byte[mNumberOfSubitems * 2];

                int i = 0;
                while (i < mNumberOfSubitems) {
                    writeUnsignedShortToByteArray(byteValue, 0, i++);
                }
                dicomObject.set_ge(group, oldStyle, byteValue);

                // The same array that was just stored is kept as content, so the write below lands
                // in the stored element's bytes. This holds only if set_ge keeps the reference it
                // was given.
                content = byteValue;
            } else {
                int i = 0;
                while (i < mNumberOfSubitems) {
                    Object value = new Integer(0);
                    dicomObject.set_ge(group, oldStyle, value, i++);
                }
            }
        }

        if (content instanceof byte[]) {
            byte[] byteValue = (byte[]) content;

            writeUnsignedShortToByteArray(byteValue, shortValue, index);
        } else {
            Integer value = new Integer(shortValue);

            dicomObject.set_ge(group, oldStyle, value, index);
        }
    }

    public int getDicomSignedLong(DicomObject dicomObject, int group, int oldStyle, int index) {

        int value = Integer.MAX_VALUE; // No such tag
        Object content = dicomObject.get_ge(group, oldStyle, 0);

        if (content == null) { // something is wrong
            return value;
        }

        if (content instanceof byte[]) {
            byte[] byteValue = (byte[]) content;

            // Reads past the end return MAX_VALUE. Index 1 needs at least 8 bytes.
            if ((index * 4 + SIZE_OF_DICOM_LONG) <= byteValue.length) {
                value = readSignedLongFromByteArray(byteValue, index, mTransferSyntax);
            }
        } else if (content instanceof Long) {
            // Long values are narrowed to int, so values outside the int range wrap.
            value = ((Long) dicomObject.get_ge(group, oldStyle, index)).intValue();
        }

        return value;
    }

    private void setDicomSignedLong(DicomObject dicomObject, int group, int oldStyle, int longValue, int index) throws DicomException {
        Object content = dicomObject.get_ge(group, oldStyle, 0);

        if (content == null) { // we will create the vector
            // This uses the same type-code rule as the unsigned short path, with 4 bytes per item.
            if (DDict.getTypeCode(group, oldStyle) == 0) { // byte[]
                byte[] byteValue = new byte[mNumberOfSubitems * 4];

                int i = 0;
                while (i < mNumberOfSubitems) {
                    writeSignedLongToByteArray(byteValue, 0, i++);
                }
                dicomObject.set_ge(group, oldStyle, byteValue);

                content = byteValue;
            } else {
                int i = 0;
                while (i < mNumberOfSubitems) {
                    Object value = new Long(0);
                    dicomObject.set_ge(group, oldStyle, value, i++);
                }
            }
        }

        if (content instanceof byte[]) {
            byte[] byteValue = (byte[]) content;

            writeSignedLongToByteArray(byteValue, longValue, index);
        } else {
            Long value = new Long(longValue);

            dicomObject.set_ge(group, oldStyle, value, index);
        }
    }

    public int getDicomIntegerString(DicomObject dicomObject, int group, int oldStyle) {

        int value = Integer.MAX_VALUE; // No such tag
        Object content = dicomObject.get_ge(group, oldStyle);

        if (content == null) { // something is wrong
            return value;
        }

        if (content instanceof byte[]) {
            String charValue = getStringFromByteArray((byte[]) content);
            charValue = dicomTrimTrailingSpace(charValue);
            // Text that is not numeric, such as an empty value, throws NumberFormatException
            // rather than returning MAX_VALUE.
            value = Integer.parseInt(charValue);
        } else if (content instanceof Integer) {
            value = ((Integer) content).intValue();
        }
        return value;
    }

    private void setDicomIntegerString(DicomObject dicomObject, int group, int oldStyle, int value) throws DicomException {
        // A type code of 0 is written as decimal text, for example 42 becomes "42". Otherwise an
        // Integer object is stored.
        if (DDict.getTypeCode(group, oldStyle) == 0) { // byte[]
            dicomObject.set_ge(group, oldStyle, String.valueOf(value));
        } else {
            dicomObject.set_ge(group, oldStyle, Integer.valueOf(value));
        }
    }

    static private String getStringFromByteArray(byte[] byteVal) {
        // This decodes with the platform default charset. Trailing space padding is removed by the
        // callers.
        return new String(byteVal);
    }

    static private int getDicomByte(DicomObject dicomObject, int group, int oldStyle, int index) throws DicomException {
        int newByteVal = Integer.MAX_VALUE; // No such tag

        Object content = dicomObject.get_ge(group, oldStyle, 0);
        if (content != null) {
            if (content instanceof byte[]) {
                byte[] byteVal = (byte[]) content;
                // Unlike the other getters, an index past the end throws instead of returning
                // MAX_VALUE.
                if (byteVal.length > index) {
                    // The Java byte is sign-extended, so 0xFF reads back as -1.
                    newByteVal = byteVal[index];
                } else {
                    throw new ArrayIndexOutOfBoundsException();
                }
            } else if (content instanceof String) {
                if (index > 0) {
                    // For String content, items beyond the first are fetched individually and
                    // parsed as decimal bytes. Text outside the range -128 to 127 throws
                    // NumberFormatException.
                    content = dicomObject.get_ge(group, oldStyle, index);
                }
                newByteVal = Byte.parseByte((String)content);
            } else {
                throw new DicomException("Unknown object type returned from getDicomTag(" + group + "," + oldStyle
                        + "). Class is " + content.getClass().toString());
            }
        }

        return newByteVal;
    }

    private void setDicomByte(DicomObject dicomObject, int group, int oldStyle, byte byteValue, int index) throws DicomException {
        Object content = dicomObject.get_ge(group, oldStyle, 0);
        if (content == null) { // do we need to create a new byte array?
            // The new array is rounded up to an even length. For example, 3 subitems give 4 bytes
            // and 0 subitems give 0 bytes.
            int numberOfBytes = 2 * ((mNumberOfSubitems + 1) / 2);
            byte[] temp = new byte[numberOfBytes];
            for (int i = 0; i < numberOfBytes; i++) {
                temp[i] = 0;
            }
            dicomObject.set_ge(group, oldStyle, temp);
            content = (Object) temp;
        }

        if (content instanceof byte[]) {
            byte[] byteVal = (byte[]) content;
            // There is no bounds check, so an index at or beyond the array length throws
            // ArrayIndexOutOfBoundsException.
            byteVal[index] = byteValue;
        } else {
            throw new DicomException(" Unknown object type: " + content.getClass().toString()
                    + " retuned from DicomObject.get_ge(" + group + "," + oldStyle + ")");
        }
    }

    private double getDicomDouble(DicomObject dicomObject, int group, int oldStyle, int index) {
        double value = Double.MAX_VALUE; // No such tag
        Object content = dicomObject.get_ge(group, oldStyle, 0);

        if (content == null) { // something is wrong
            return value;
        }

        if (content instanceof byte[]) {
            byte[] byteArray = (byte[]) content;
            // Reads past the end return MAX_VALUE. Index 1 needs at least 16 bytes.
            if ((index * 8 + SIZE_OF_DICOM_DOUBLE) <= byteArray.length) {
                value = readDoubleFromByteArray(byteArray, index);
            }
        } else if (content instanceof Double) {
            value = ((Double) dicomObject.get_ge(group, oldStyle, index)).doubleValue();
        }

        return value;
    }

    private void setDicomDouble(DicomObject dicomObject, int group, int oldStyle, double doubleValue, int index) throws DicomException {
        Object content = dicomObject.get_ge(group, oldStyle, 0);

        if (content == null) { // we will create the vector
            if (DDict.getTypeCode(group, oldStyle) == 0) { // byte[]
                // This zero-fills mNumberOfSubitems doubles of 8 bytes each, for example 3
                // subitems give 24 bytes.
                byte[] byteValue = new byte[mNumberOfSubitems * 8];

                int i = 0;
                while (i < mNumberOfSubitems) {
                    writeDoubleToByteArray(byteValue, (double) 0, i++);
                }
                dicomObject.set_ge(group, oldStyle, byteValue);

                content = byteValue;
            } else {
                int i = 0;
                while (i < mNumberOfSubitems) {
                    Object value = new Double(0);
                    dicomObject.set_ge(group, oldStyle, value, i++);
                }
            }
        }

        if (content instanceof byte[]) {
            byte[] byteValue = (byte[]) content;

            writeDoubleToByteArray(byteValue, doubleValue, index);
        } else {
            Double value = new Double(doubleValue);

            dicomObject.set_ge(group, oldStyle, value, index);
        }
    }

    private static int readUnsignedShortFromByteArray(byte[] byteVal, int index, int tranferSyntax) {
        int intVal;
        intVal = readIntegerFromArray(byteVal, SIZE_OF_DICOM_SHORT, index, tranferSyntax);

        return intVal;
    }

    private static int readSignedLongFromByteArray(byte[] byteVal, int index, int transferSyntax) {
        int intVal;
        intVal = readIntegerFromArray(byteVal, SIZE_OF_DICOM_LONG, index, transferSyntax);

        return intVal;
    }

    private static int readIntegerFromArray(byte[] byteVal, int valLength, int index, int transferSyntax) {
        int index2;
        int intVal = 0;
        // The index counts values, not bytes. For example, value index 3 of a 4-byte long starts
        // at byte offset 12.
        index *= valLength;
        // Only the syntax value 8195 is read as big-endian. Every other syntax value is read as
        // little-endian, so the byte order here depends entirely on that one comparison.
        boolean isBigEndian = transferSyntax == 8195;
        int byteValue;
        for (int i = 0; i < valLength; i++) {
            // This maps byte i of the value to its bit position. For a 2-byte short in
            // little-endian order, bytes {0x34, 0x12} give 0x1234. In big-endian order, byte 0 is
            // shifted by 8 bits instead of 0.
            index2 = isBigEndian ? valLength - 1 - i : i;
            // Gotta AND the bytes to convert them to 8 bit unsigned numbers, otherwise vales>127 will be
            // negative as bytes are signed in java:
            byteValue = byteVal[index + i] & 0xFF;
            intVal |= (byteValue << index2 * 8);
        }
        return intVal;
    }

    private void writeUnsignedShortToByteArray(byte[] byteVal, int newShortValue, int index) {
        writeIntegerToByteArray(byteVal, SIZE_OF_DICOM_SHORT, newShortValue, index);
    }

    private void writeSignedLongToByteArray(byte[] byteVal, int newLongValue, int index) {
        writeIntegerToByteArray(byteVal, SIZE_OF_DICOM_LONG, newLongValue, index);
    }

    private void writeIntegerToByteArray(byte[] byteVal, int valLength, int newLongValue, int index) {

        // The index counts values, not bytes, as in readIntegerFromArray. The same 8195 rule sets
        // the byte order, so reads and writes of one syntax stay symmetric.
        index *= valLength;
        boolean isBigEndian = mTransferSyntax == 8195;
        int index2;
        int byteValue;
        for (int i = 0; i < valLength; i++) {
            index2 = isBigEndian ? valLength - 1 - i : i;
            // The unsigned shift followed by the byte cast keeps only the low 8 bits of each
            // slice. For a 2-byte value, any bits above 16 are silently dropped.
            byteValue = newLongValue >>> (index2 * 8);
            byteVal[index + i] = (byte) byteValue;
        }
    }

    private double readDoubleFromByteArray(byte[] byteVal, int index) {
        long longVal = 0;
        // The index counts doubles, so index 2 starts at byte offset 16.
        index *= SIZE_OF_DICOM_DOUBLE;
        boolean isBigEndian = mTransferSyntax == 8195;
        int index2;
        long byteValue;
        for (int i = 0; i < SIZE_OF_DICOM_DOUBLE; i++) {
            index2 = isBigEndian ? SIZE_OF_DICOM_DOUBLE - 1 - i : i;
            // Gotta AND the bytes to convert them to 8 bit unsigned numbers, otherwise vales>127 will be
            // negative as bytes are signed in java:
            byteValue = byteVal[index + i] & 0xFF;
            // byteValue is a long, so shifts up to 56 bits do not wrap as they would on an int.
            longVal |= (byteValue << (index2 * 8));
        }
        return Double.longBitsToDouble(longVal);
    }

    private void writeDoubleToByteArray(byte[] byteVal, double newDoubleValue, int index) {

        index *= SIZE_OF_DICOM_DOUBLE;
        // The raw IEEE bits are written, so NaN payloads and -0.0 survive a write and read round
        // trip.
        long longVal = Double.doubleToLongBits(newDoubleValue);
        boolean isBigEndian = mTransferSyntax == 8195;
        int index2;
        int byteValue;
        for (int i = 0; i < SIZE_OF_DICOM_DOUBLE; i++) {
            index2 = isBigEndian ? SIZE_OF_DICOM_DOUBLE - 1 - i : i;
            byteValue = (int) (longVal >>> (index2 * 8));
            byteVal[index + i] = (byte) byteValue;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // STATIC MEMBER FUNCTIONS
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * This method gets the "relay to AE" string element from dicomObject.
     *
     * @param dicomObject
     *            - the DicomObject to retreive the "relay to AE" from
     * @return the "relay to AE" ae title, or null if not present
     * @throws DicomException
     *             if there is a problem reading the element
     */
    static public String getImsRelayToAe(DicomObject dicomObject) throws DicomException {
        return getPrivateString(dicomObject, IMS_RELAY_TO_AE);
    }

    /**
     * This method sets the "relay to AE" element in the dicomObject to relayAeTitle.
     *
     * @param dicomObject
     *            - the DicomObject to update with the given "relay to AE"
     * @param relayAeTitle
     *            - the ae title to set the "relay to AE" element the dicomObject
     * @param overwriteExisting
     *            - a boolean indicating whether or not overwrite the original value
     * @throws DicomException
     *             if there is a problem setting the element
     */
    static public void setImsRelayToAe(DicomObject dicomObject, String relayAeTitle, boolean overwriteExisting) throws DicomException {
        setPrivateString(dicomObject, IMS_RELAY_TO_AE, relayAeTitle, overwriteExisting);
    }

    /**
     * This method deletes the "relay to AE" element in dicomObject.
     *
     * @param dicomObject
     *            - the DicomObject to remove the "relay to AE" element from
     * @throws DicomException
     *             if there is a problem deleting the element
     */
    static public void deleteImsRelayToAe(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_RELAY_TO_AE);
    }

    /**
     * This method gets the "pending Move Request" string Element from dicomObject.
     *
     * @param dicomObject
     *            - the DicomObject to retreive the "pending move request" from
     * @return A PendingMoveType corresponding to the request
     * @throws DicomException
     *             if there is a problem reading the element
     */
    static public PendingMoveType getPendingMoveType(DicomObject dicomObject) throws DicomException {
        // A null value, meaning the element is absent, is passed to stringToMoveType as is.
        return PendingMoveType.stringToMoveType(getPrivateString(dicomObject, IMS_PENDING_MOVE_REQUEST));
    }

    /**
     * This method sets the "pending move request" element in the dicomObject to moveType.
     *
     * @param dicomObject
     *            - the DicomObject to update with the given "pending move request"
     * @param moveType
     *            - a PendingMoveType that will set the string in the element
     * @param overwriteExisting
     *            - a boolean indicating whether or not overwrite the original value
     * @throws DicomException
     *             if there is a problem setting the element
     */
    static public void setPendingMoveType(DicomObject dicomObject, PendingMoveType moveType, boolean overwriteExisting) throws DicomException {
        // A null moveType throws NullPointerException before anything is written.
        setPrivateString(dicomObject, IMS_PENDING_MOVE_REQUEST, moveType.toString(), overwriteExisting);
    }

    /**
     * This method deletes the "pending move request" element in dicomObject.
     *
     * @param dicomObject
     *            - the DicomObject to remove the "pending move request" element from
     * @throws DicomException
     *             if there is a problem deleting the element
     */
    static public void deletePendingMoveElement(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_PENDING_MOVE_REQUEST);
    }

    /**
     * This method deletes the "Original Tag Count" element in dicomObject.
     *
     * @param dicomObject
     *            - the DicomObject to remove the "Original Tag Count" element from
     * @throws DicomException
     *             if there is a problem deleting the element
     */
    static public void deleteImsOriginalTagCount(DicomObject dicomObject) throws DicomException {
        deletePrivateElement(dicomObject, IMS_ORIGINAL_TAG_COUNT);
    }

    /**
     * This method determines when a tag is IMS defined or IV defined based on its group and element.
     * @return the IMS block name for the ims defined tag or the IV block name for IV defined tag
     */
    static private String determineBlockName(int group, int element) {
        PrivateElementEntry e = PrivateElementEntry.findEntry(group, element);
        // Tags not found among the known entries default to the IMS block, never to the IV block.
        return e == null ? IMS_BLOCK_NAME : e.getBlockName();
    }

    /**
     * determine if the tag elements in the dicom object correspond to an IMS defined tag by looking at the block name.
     * IV defined tag block also starts with the IMS block name.
     */
    static public boolean isImsInstitutionName(DicomObject dicomObjInstance, int group, int element) throws DicomException {
        // The element is read as the private creator string. Only an exact match with one of the
        // two known names, after trailing-space trimming, counts.
        String blockName = getDicomString(dicomObjInstance, group, element);
        return IMS_BLOCK_NAME.equals(blockName) || IV_BLOCK_NAME.equals(blockName);
    }

}
