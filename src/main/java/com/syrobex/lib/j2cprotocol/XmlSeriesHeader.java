/*
 * Turns the XML text of a series header into a tree of section nodes and answers DICOM element
 * queries from it. The constructor runs a SAX parse whose handler fills the fixed patient, study,
 * series, acquisition and common-image nodes through the getters, and appends image and SOP
 * instance nodes through the add methods. getElementValue first looks the tag up in the static
 * ELEMENTS table, which maps it to a section level, a key and a value kind, then reads that string
 * and converts it. Tags not in the table go to a switch that handles lists, vectors, LUT arrays
 * and sequences. Image-level reads fall back to the common image section when the image lacks a
 * value.
 */
package com.syrobex.lib.j2cprotocol;

import com.syrobex.lib.dicomtools.CustomDDictEntries;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageAcquisitionMatrix;
import com.syrobex.lib.imaging.series.AbstractSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.ImageNode;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.LutUtilities;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.OverlayNode;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.PatientNode;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.SeriesHeaderHandler;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.SeriesNode;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.SopInstanceNode;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.StudyNode;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.TagNode;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * The series header that the wavelet server sends as XML: a SERIESHEADER document with SYROBEX,
 * PATIENT, STUDY, SERIES, ACQUISITION and COMMONIMAGE sections, one IMAGE per frame and one
 * SOPINSTANCE per instance that has shared functional groups. Values are read by DICOM tag; an
 * image value the IMAGE lacks is taken from COMMONIMAGE.
 */
public class XmlSeriesHeader extends AbstractSeriesHeader implements XmlSeriesHeaderKeys {

    /**
     * Levels select which section node getSimpleValue reads. LEVEL_IMAGE has no case of its own
     * and is served by the default branch, so any level other than the first four reads the image.
     */
    private static final int LEVEL_STUDY = 0;
    private static final int LEVEL_SERIES = 1;
    private static final int LEVEL_PATIENT = 2;
    private static final int LEVEL_ACQUISITION = 3;
    private static final int LEVEL_IMAGE = 4;

    /** Value kinds, as the DICOM toolkit returns them: text, integer, decimal, date, person name. */
    private static final char AS_TEXT = 'S';
    private static final char AS_INTEGER = 'I';
    private static final char AS_DECIMAL = 'F';
    private static final char AS_DATE = 'D';
    private static final char AS_PERSON = 'P';

    /**
     * Maps a DICOM tag, boxed as Integer, to the array {level, key, kind} built by element().
     * getElementValue unpacks that array by position, so the item order must match there. A tag
     * entered twice keeps only its last entry.
     */
    private static final Map ELEMENTS = new HashMap();

    static {
        // Tags listed here are answered from simple string values and never reach
        // getStructuredValue. The same key can be read from different sections by level: tag 425
        // reads INSTANCE_UID from the study node, and tag 426 reads it from the series node.
        element(425, LEVEL_STUDY, INSTANCE_UID, AS_TEXT);
        element(427, LEVEL_STUDY, ID, AS_TEXT);
        element(64, LEVEL_STUDY, DATE, AS_DATE);
        element(70, LEVEL_STUDY, TIME, AS_TEXT);
        element(95, LEVEL_STUDY, DESCRIPTION, AS_TEXT);
        element(88, LEVEL_STUDY, REFERRING_PHYSICIANS_NAME, AS_PERSON);
        element(1206, LEVEL_STUDY, PERFORMED_PROCEDURE_STEP_ID, AS_TEXT);
        element(1207, LEVEL_STUDY, PERFORMED_PROCEDURE_STEP_DESCRIPTION, AS_TEXT);
        element(426, LEVEL_SERIES, INSTANCE_UID, AS_TEXT);
        element(65, LEVEL_SERIES, DATE, AS_DATE);
        element(71, LEVEL_SERIES, TIME, AS_TEXT);
        element(97, LEVEL_SERIES, DESCRIPTION, AS_TEXT);
        element(428, LEVEL_SERIES, NUMBER, AS_INTEGER);
        element(81, LEVEL_SERIES, MODALITY, AS_TEXT);
        element(84, LEVEL_SERIES, MANUFACTURER, AS_TEXT);
        element(77, LEVEL_SERIES, ACCESSION_NUMBER, AS_TEXT);
        element(85, LEVEL_SERIES, INSTITUTION_NAME, AS_TEXT);
        element(86, LEVEL_SERIES, INSTITUTION_ADDRESS, AS_TEXT);
        element(98, LEVEL_SERIES, INSTITUTIONAL_DEPARTMENT_NAME, AS_TEXT);
        element(dImsInstitutionCode, LEVEL_SERIES, IMS_INSTITUTION_CODE, AS_TEXT);
        element(dImsSourceAeTitle, LEVEL_SERIES, IMS_SOURCE_AE_TITLE, AS_TEXT);
        element(380, LEVEL_SERIES, PATIENT_POSITION, AS_TEXT);
        element(239, LEVEL_SERIES, PROTOCOL_NAME, AS_TEXT);
        element(443, LEVEL_SERIES, SERIES_LATERALITY, AS_TEXT);
        element(105, LEVEL_SERIES, MANUFACTURER_MODEL_NAME, AS_TEXT);
        element(228, LEVEL_SERIES, DEVICE_SERIAL_NUMBER, AS_TEXT);
        element(94, LEVEL_SERIES, STATION_NAME, AS_TEXT);
        element(236, LEVEL_SERIES, SOFTWARE_VERSION, AS_TEXT);
        element(147, LEVEL_PATIENT, NAME, AS_PERSON);
        element(148, LEVEL_PATIENT, ID, AS_TEXT);
        element(150, LEVEL_PATIENT, BIRTHDATE, AS_DATE);
        element(152, LEVEL_PATIENT, SEX, AS_TEXT);
        element(157, LEVEL_PATIENT, AGE, AS_TEXT);
        element(159, LEVEL_PATIENT, PATIENTS_WEIGHT, AS_DECIMAL);
        element(429, LEVEL_ACQUISITION, NUMBER, AS_INTEGER);
        element(66, LEVEL_ACQUISITION, DATE, AS_DATE);
        element(72, LEVEL_ACQUISITION, TIME, AS_TEXT);
        element(63, LEVEL_IMAGE, INSTANCE_UID, AS_TEXT);
        element(62, LEVEL_IMAGE, SOP_CLASS_UID, AS_TEXT);
        element(430, LEVEL_IMAGE, INSTANCE_NUMBER, AS_INTEGER);
        element(219, LEVEL_IMAGE, ECHO_NUMBER, AS_INTEGER);
        element(464, LEVEL_IMAGE, NUMBER_OF_FRAMES, AS_INTEGER);
        element(479, LEVEL_IMAGE, PIXEL_MINIMUM, AS_INTEGER);
        element(480, LEVEL_IMAGE, PIXEL_MAXIMUM, AS_INTEGER);
        element(462, LEVEL_IMAGE, PHOTOMETRIC_INTERPRETATION, AS_TEXT);
        element(442, LEVEL_IMAGE, FRAME_OF_REFERENCE_UID, AS_TEXT);
        element(466, LEVEL_IMAGE, ROWS, AS_INTEGER);
        element(467, LEVEL_IMAGE, COLUMNS, AS_INTEGER);
        element(461, LEVEL_IMAGE, SAMPLES_PER_PIXEL, AS_INTEGER);
        element(475, LEVEL_IMAGE, BITS_ALLOCATED, AS_INTEGER);
        element(476, LEVEL_IMAGE, BITS_STORED, AS_INTEGER);
        element(477, LEVEL_IMAGE, HIGH_BIT, AS_INTEGER);
        element(478, LEVEL_IMAGE, PIXEL_REPRESENTATION, AS_INTEGER);
        element(182, LEVEL_IMAGE, BODY_PART_EXAMINED, AS_TEXT);
        element(214, LEVEL_IMAGE, ECHO_TIME, AS_DECIMAL);
        element(215, LEVEL_IMAGE, INVERSION_TIME, AS_DECIMAL);
        element(331, LEVEL_IMAGE, PHASE_ENCODING_DIRECTION, AS_TEXT);
        element(332, LEVEL_IMAGE, FLIP_ANGLE, AS_DECIMAL);
        element(205, LEVEL_IMAGE, SLICE_THICKNESS, AS_DECIMAL);
        element(221, LEVEL_IMAGE, SPACING_BETWEEN_SLICES, AS_DECIMAL);
        element(206, LEVEL_IMAGE, KVP, AS_DECIMAL);
        element(299, LEVEL_IMAGE, XRAY_TUBE_CURRENT, AS_INTEGER);
        element(298, LEVEL_IMAGE, EXPOSURE_TIME, AS_INTEGER);
        element(300, LEVEL_IMAGE, EXPOSURE, AS_INTEGER);
        element(280, LEVEL_IMAGE, GANTRY_DETECTOR_TILT, AS_DECIMAL);
        element(224, LEVEL_IMAGE, ECHO_TRAIN_LENGTH, AS_INTEGER);
        element(207, LEVEL_IMAGE, COUNTS_ACCUMULATED, AS_INTEGER);
        element(122, LEVEL_IMAGE, DERIVATION_DESCRIPTION, AS_TEXT);
        element(220, LEVEL_IMAGE, MAGNETICFIELD_STRENGTH, AS_DECIMAL);
        element(277, LEVEL_IMAGE, DISTANCE_SOURCE_TO_DETECTOR, AS_DECIMAL);
        element(278, LEVEL_IMAGE, DISTANCE_SOURCE_TO_PATIENT, AS_DECIMAL);
        element(1308, LEVEL_IMAGE, IMAGE_LATERALITY, AS_TEXT);
        element(381, LEVEL_IMAGE, VIEW_POSITION, AS_TEXT);
        element(227, LEVEL_IMAGE, PIXEL_BANDWIDTH, AS_DECIMAL);
        element(341, LEVEL_IMAGE, RELATIVE_XRAY_EXPOSURE, AS_INTEGER);
        element(384, LEVEL_IMAGE, SENSITIVITY, AS_DECIMAL);
        element(216, LEVEL_IMAGE, NUMBER_OF_AVERAGES, AS_DECIMAL);
        element(225, LEVEL_IMAGE, PERCENT_SAMPLING, AS_DECIMAL);
        element(226, LEVEL_IMAGE, PERCENT_PHASE_FIELD_OF_VIEW, AS_DECIMAL);
        element(276, LEVEL_IMAGE, RECONSTRUCTION_DIAMETER, AS_DECIMAL);
        element(451, LEVEL_IMAGE, SLICE_LOCATION, AS_DECIMAL);
        element(179, LEVEL_IMAGE, CONTRAST_BOLUS_AGENT, AS_TEXT);
        element(241, LEVEL_IMAGE, CONTRAST_BOLUS_VOLUME, AS_DECIMAL);
        element(213, LEVEL_IMAGE, REPETITION_TIME, AS_DECIMAL);
        element(1265, LEVEL_IMAGE, COMPRESSION_FORCE, AS_DECIMAL);
        element(504, LEVEL_IMAGE, LOSSY_IMAGE_COMPRESSION, AS_TEXT);
        element(229, LEVEL_IMAGE, PLATE_ID, AS_TEXT);
        element(254, LEVEL_IMAGE, FRAME_TIME, AS_DECIMAL);
        element(485, LEVEL_IMAGE, PIXEL_PADDING_VALUE, AS_INTEGER);
        // Custom dictionary entries supply their tag through getKey(), so their numbers are
        // defined in CustomDDictEntries rather than written here.
        element(CustomDDictEntries.PIXEL_PADDING_RANGE_LIMIT.getKey(), LEVEL_IMAGE, PIXEL_PADDING_RANGE_LIMIT, AS_INTEGER);
        element(CustomDDictEntries.VOI_LUT_FUNCTION.getKey(), LEVEL_IMAGE, VOI_LUT_FUNCTION, AS_TEXT);
        element(CustomDDictEntries.SPIRAL_PITCH_FACTOR.getKey(), LEVEL_IMAGE, SPIRAL_PITCH_FACTOR, AS_DECIMAL);
        element(279, LEVEL_IMAGE, ESTIMATED_RADIOGRAPHIC_MAGNIFICATION_FACTOR, AS_DECIMAL);
        element(1277, LEVEL_IMAGE, DETECTOR_ID, AS_TEXT);
        element(1278, LEVEL_IMAGE, DATE_OF_LAST_DETECTOR_CALIBRATION, AS_DATE);
        element(1279, LEVEL_IMAGE, TIME_OF_LAST_DETECTOR_CALIBRATION, AS_TEXT);
    }

    /**
     * Every section node exists from construction, before the parser runs, so the handler can fill
     * them and the getters never return null.
     */
    private final TagNode mSyrobexNode = new TagNode();
    private final PatientNode mPatientNode = new PatientNode();
    private final StudyNode mStudyNode = new StudyNode();
    private final SeriesNode mSeriesNode = new SeriesNode();
    private final TagNode mAcquisitionNode = new TagNode();
    private final ImageNode mCommonImageNode = new ImageNode();
    /**
     * Image nodes are kept in the order the handler added them. The list index is the image index
     * used by every per-image getter and by getElementValue.
     */
    private final List mImageNodes = new ArrayList();
    /**
     * SOP instance nodes are searched by UID in getSharedFunctionalGroups.
     */
    private final List mSopInstanceNodes = new ArrayList();

    /**
     * @param seriesHeader the XML text of the header
     * @throws J2cInconsistentDataException if the text is not a well formed series header
     */
    public XmlSeriesHeader(String seriesHeader) throws J2cInconsistentDataException {
        try {
            // Instance fields are initialised before this body runs, so the handler can already
            // call the getters and add methods on this object during the parse.
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(seriesHeader)),
                new SeriesHeaderHandler(this));
        } catch (Exception e) {
            // Any failure, whether from parser set-up, malformed XML or the handler, is wrapped
            // into the one exception the constructor declares.
            throw new J2cInconsistentDataException("Cannot parse the series header", e);
        }
    }

    private static void element(int tag, int level, String key, char kind) {
        // The level and kind are boxed so that one Object[] per tag can hold them together with
        // the key.
        ELEMENTS.put(Integer.valueOf(tag), new Object[] { Integer.valueOf(level), key, Character.valueOf(kind) });
    }

    // the root nodes, handed to the parser as their sections begin

    public ImageNode addImageNode() {
        // The node is added before the caller fills it, which fixes its index as the number of
        // images added before it.
        ImageNode node = new ImageNode();
        mImageNodes.add(node);
        return node;
    }

    /**
     * SOP instance nodes keep their arrival order, and getSharedFunctionalGroups takes the first
     * UID match.
     */
    public SopInstanceNode addSopInstanceNode() {
        SopInstanceNode node = new SopInstanceNode();
        mSopInstanceNodes.add(node);
        return node;
    }

    public TagNode getSyrobexNode() {
        return mSyrobexNode;
    }

    public PatientNode getPatientNode() {
        return mPatientNode;
    }

    public StudyNode getStudyNode() {
        return mStudyNode;
    }

    public SeriesNode getSeriesNode() {
        return mSeriesNode;
    }

    public TagNode getAcquisitionNode() {
        return mAcquisitionNode;
    }

    public ImageNode getCommonImageNode() {
        return mCommonImageNode;
    }

    private ImageNode getImageNode(int imageIndex) {
        // checkIndex is inherited. The cast is needed because the list is raw.
        checkIndex(imageIndex);
        return (ImageNode) mImageNodes.get(imageIndex);
    }

    /**
     * The simple value of an image, or of the common image section when the image lacks it.
     */
    private String getImageTag(ImageNode imageNode, String key) {
        // Only a null from the image triggers the common lookup. The result is still null if
        // neither section has the key.
        String value = imageNode.getSimpleTag(key);
        return value != null ? value : mCommonImageNode.getSimpleTag(key);
    }

    @Override
    public int getNumberOfImages() {
        // Counts image sections only. A header with none reports zero, while study and series
        // values remain readable.
        return mImageNodes.size();
    }

    @Override
    public Object getElementValue(int sopInstanceIndex, int dicomTag) {
        // Series level reads take image values from the first image, as a DICOM header does.
        if (sopInstanceIndex == ANY_FRAME) {
            // With index 0 and no images at all, imageNode is null below, so image-level values
            // come back null. Study, series, patient and acquisition values are still read.
            sopInstanceIndex = 0;
        }
        // An index at or past the image count yields a null image here rather than an error,
        // unlike the per-image getters, which go through checkIndex.
        ImageNode imageNode = sopInstanceIndex < getNumberOfImages() ? getImageNode(sopInstanceIndex) : null;
        // For example, tag 428 gives {LEVEL_SERIES, NUMBER, 'I'}: the series node's NUMBER string
        // is read and passed to convertStringToInteger.
        Object[] element = (Object[]) ELEMENTS.get(Integer.valueOf(dicomTag));
        if (element != null) {
            return convert(getSimpleValue(imageNode, ((Integer) element[0]).intValue(), (String) element[1]),
                ((Character) element[2]).charValue());
        }
        // A missing-value exception from a structured read, such as an unparsable pixel spacing,
        // turns the whole result into null.
        try {
            return getStructuredValue(imageNode, dicomTag);
        } catch (SeriesHeaderMissingValueException e) {
            return null;
        }
    }

    private String getSimpleValue(ImageNode imageNode, int level, String key) {
        switch (level) {
        case LEVEL_STUDY:
            return mStudyNode.getSimpleTag(key);
        case LEVEL_SERIES:
            return mSeriesNode.getSimpleTag(key);
        case LEVEL_PATIENT:
            return mPatientNode.getSimpleTag(key);
        case LEVEL_ACQUISITION:
            // an image's own acquisition section comes before the series one
            if (imageNode != null && imageNode.getAcquisitionNode() != null
                && imageNode.getAcquisitionNode().getSimpleTag(key) != null) {
                return imageNode.getAcquisitionNode().getSimpleTag(key);
            }
            // This line is reached when the image has no acquisition section or that section lacks
            // the key. For example, the acquisition number for tag 429 then comes from the
            // series-wide acquisition node.
            return mAcquisitionNode.getSimpleTag(key);
        default:
            // At image level the result is null when there is no image; otherwise it is the
            // image's value, with the common image as fallback.
            return imageNode == null ? null : getImageTag(imageNode, key);
        }
    }

    private static Object convert(String value, char kind) {
        // A missing string stays null for every kind, so no converter is ever called with null.
        if (value == null) {
            return null;
        }
        switch (kind) {
        case AS_INTEGER:
            return XmlSeriesHeaderUtils.convertStringToInteger(value);
        case AS_DECIMAL:
            // An unparsable decimal yields null rather than an exception, which lets toArray and
            // the structured switch keep going. Integer conversion has no such catch here.
            try {
                return XmlSeriesHeaderUtils.convertStringToFloat(value);
            } catch (SeriesHeaderMissingValueException e) {
                return null;
            }
        case AS_DATE:
            // Dates and person names are handed to the inherited createDDate and createPerson
            // factories.
            return createDDate(value);
        case AS_PERSON:
            return createPerson(value);
        // AS_TEXT, like any kind not listed, returns the string unchanged.
        default:
            return value;
        }
    }

    /**
     * Values that the parser keeps in lists, vectors, child nodes and sequences.
     */
    private Object getStructuredValue(ImageNode imageNode, int dicomTag) throws SeriesHeaderMissingValueException {
        // These five tags are series-wide lists and are answered even when there is no image node.
        switch (dicomTag) {
        case 101:
            return toArray(mStudyNode.getNamesOfPhysiciansReadingStudy(), AS_PERSON);
        case 1211:
            return SequenceUtilities.getRequestAttributeSequence(mStudyNode);
        case 102:
            return toArray(mSeriesNode.getOperatorsName(), AS_PERSON);
        case 100:
            return toArray(mSeriesNode.getPerformingPhysiciansNames(), AS_PERSON);
        case 154:
            return toArray(mPatientNode.getOtherPatientIds(), AS_TEXT);
        default:
            break;
        }
        // Every remaining tag belongs to an image, so without one there is nothing to read.
        if (imageNode == null) {
            return null;
        }
        // The common image is consulted only when the image's own result is null. A missing-value
        // exception from the image's read propagates and skips the fallback.
        Object value = getImageStructuredValue(imageNode, dicomTag);
        return value != null ? value : getImageStructuredValue(mCommonImageNode, dicomTag);
    }

    private Object getImageStructuredValue(ImageNode imageNode, int dicomTag) throws SeriesHeaderMissingValueException {
        switch (dicomTag) {
        case 440:
            // The position vector is converted into NUM_SPATIAL_DIMENSIONS doubles.
            return XmlSeriesHeaderUtils.doubleVectorToArray(XmlSeriesHeaderUtils.getVector(imageNode.getPosition()),
                    NUM_SPATIAL_DIMENSIONS);
        case 441:
            return getOrientation(imageNode);
        case 436:
            // Both parts must be present. Returning null otherwise lets getStructuredValue try the
            // common image section; the two cases below follow the same rule.
            if (imageNode.getPatientOrientationRow() == null || imageNode.getPatientOrientationColumn() == null) {
                return null;
            }
            return new Object[] { imageNode.getPatientOrientationRow(), imageNode.getPatientOrientationColumn() };
        case 470:
            if (imageNode.getRowSpacing() == null || imageNode.getColumnSpacing() == null) {
                return null;
            }
            // Each spacing goes through convertStringToFloat, whose missing-value exception is not
            // caught here. Row spacing comes first, as in PixelSpacingNode.
            return new Object[] { XmlSeriesHeaderUtils.convertStringToFloat(imageNode.getRowSpacing()),
                XmlSeriesHeaderUtils.convertStringToFloat(imageNode.getColumnSpacing()) };
        case 473:
            if (imageNode.getPixelAspectRatioVertical() == null || imageNode.getPixelAspectRatioHorizontal() == null) {
                return null;
            }
            // The vertical part comes first, then the horizontal, each converted as an integer.
            return new Object[] { XmlSeriesHeaderUtils.convertStringToInteger(imageNode.getPixelAspectRatioVertical()),
                XmlSeriesHeaderUtils.convertStringToInteger(imageNode.getPixelAspectRatioHorizontal()) };
        case 330:
            ImageAcquisitionMatrix matrix = imageNode.getAcquisitionMatrix();
            // The acquisition matrix object supplies the element's value itself.
            return matrix == null ? null : matrix.getMatrix();
        case 487:
            // Window centres and widths are separate lists converted item by item. A centre that
            // cannot be parsed becomes a null item, not a missing value.
            return toArray(imageNode.getWindowLevelCentres(), AS_DECIMAL);
        case 488:
            return toArray(imageNode.getWindowLevelWidths(), AS_DECIMAL);
        case 492:
            return toArray(imageNode.getWindowLevelExplanations(), AS_TEXT);
        case 489:
            // These are single strings, so convert is called directly. An unparsable value gives
            // null, and therefore the common image's value is used.
            return convert(imageNode.getRescaleIntercept(), AS_DECIMAL);
        case 490:
            return convert(imageNode.getRescaleSlope(), AS_DECIMAL);
        case 185:
            return toArray(imageNode.getScanOptions(), AS_TEXT);
        case 1313:
            return toArray(imageNode.getLossyImageCompressionRatios(), AS_DECIMAL);
        case 505:
            // The sequences are assembled by SequenceUtilities from the image node.
            return SequenceUtilities.getModalityLutSequence(imageNode);
        case 510:
            return SequenceUtilities.getVoiLutSequence(imageNode);
        case 494:
            // Palette descriptors and data are int arrays. toObjectArray maps a null array to
            // null, so the common image can supply it.
            return toObjectArray(imageNode.getRedPaletteColorLookupTableDescriptor());
        case 495:
            return toObjectArray(imageNode.getGreenPaletteColorLookupTableDescriptor());
        case 496:
            return toObjectArray(imageNode.getBluePaletteColorLookupTableDescriptor());
        case 498:
            return toObjectArray(imageNode.getRedPaletteColorLookupTableData());
        case 499:
            return toObjectArray(imageNode.getGreenPaletteColorLookupTableData());
        case 500:
            return toObjectArray(imageNode.getBluePaletteColorLookupTableData());
        case 123:
            return SequenceUtilities.getSourceImageSequence(imageNode);
        case 658:
            return SequenceUtilities.getViewCodeSequence(imageNode);
        case 385:
            return SequenceUtilities.getSequenceOfUltrasoundRegions(imageNode);
        case 1899:
            // Functional groups are found through the image rather than read from its own fields;
            // see the two methods below.
            return getSharedFunctionalGroups(imageNode);
        case 1900:
            return getPerFrameFunctionalGroups(imageNode);
        default:
            // The partial view code tag comes from a method call, which is not a constant
            // expression and so cannot be a case label. It is therefore checked here before giving
            // up.
            if (dicomTag == CustomDDictEntries.PARTIAL_VIEW_CODE_SEQUENCE.getKey()) {
                return SequenceUtilities.getPartialViewCodeSequence(imageNode);
            }
            return null;
        }
    }

    private static Object[] getOrientation(ImageNode imageNode) {
        // Orientation is the row vector followed by the column vector. If either is missing, the
        // element is null.
        Vector orientation = XmlSeriesHeaderUtils.getVector(imageNode.getRowVector());
        Vector columnVector = XmlSeriesHeaderUtils.getVector(imageNode.getColumnVector());
        if (orientation == null || columnVector == null) {
            return null;
        }
        orientation.addAll(columnVector);
        // The combined vector is read as 2 * NUM_SPATIAL_DIMENSIONS values; with three dimensions
        // that is six.
        return XmlSeriesHeaderUtils.doubleVectorToArray(orientation, 2 * NUM_SPATIAL_DIMENSIONS);
    }

    /**
     * The shared functional groups of the image's SOP instance.
     */
    private Object getSharedFunctionalGroups(ImageNode imageNode) {
        // The image's UID falls back to the common image's UID. The first SOP instance node that
        // has shared groups and an equal UID wins; with no match the result is null.
        String sopInstanceUid = getImageTag(imageNode, INSTANCE_UID);
        for (Object o : mSopInstanceNodes) {
            SopInstanceNode node = (SopInstanceNode) o;
            if (node.getSharedFunctionalGroupsNode() != null && node.getSopInstanceUid() != null
                && node.getSopInstanceUid().equals(sopInstanceUid)) {
                return node.getSharedFunctionalGroupsNode().getDicomValueAccessors();
            }
        }
        return null;
    }

    /**
     * The per-frame functional groups sequence as far as this frame knows it: the item at the
     * image's frame number is its own, the others are null.
     */
    private Object getPerFrameFunctionalGroups(ImageNode imageNode) throws SeriesHeaderMissingValueException {
        if (imageNode.getPerFrameFunctionalGroupsNode() == null) {
            return null;
        }
        // FRAME_NUMBER is read with the common fallback. getInt may throw the missing-value
        // exception, which getElementValue turns into null.
        int frameNumber = XmlSeriesHeaderUtils.getInt(getImageTag(imageNode, FRAME_NUMBER));
        // The array is sized so that the frame number is a valid index. For frame 2 it has 3
        // items: items 0 and 1 stay null, and item 2 holds the first accessor of this image's
        // per-frame node.
        DicomValueAccessor[] sequence = new DicomValueAccessor[frameNumber + 1];
        sequence[frameNumber] = imageNode.getPerFrameFunctionalGroupsNode().getDicomValueAccessors()[0];
        return sequence;
    }

    private static Object[] toArray(List values, char kind) {
        // An empty list is reported as null, the same as an absent one, so getStructuredValue
        // falls back to the common image.
        if (values == null || values.isEmpty()) {
            return null;
        }
        Object[] array = new Object[values.size()];
        for (int i = 0; i < array.length; i++) {
            // The list is raw, so each item is cast to String before conversion. A failed decimal
            // leaves a null item in its place.
            array[i] = convert((String) values.get(i), kind);
        }
        return array;
    }

    private static Object[] toObjectArray(int[] values) {
        // LutUtilities does the conversion of the int values into objects.
        return values == null ? null : LutUtilities.convertToObjectArray(values);
    }

    @Override
    public int getImagePixelValueShift(int imageIndex) throws SeriesHeaderMissingValueException {
        // The pixel value shift and the frame number below both use the common image fallback, and
        // getInt reports a missing value through the declared exception.
        return XmlSeriesHeaderUtils.getInt(getImageTag(getImageNode(imageIndex), PIXEL_VALUE_SHIFT));
    }

    @Override
    public int getImageFrameNumber(int imageIndex) throws SeriesHeaderMissingValueException {
        return XmlSeriesHeaderUtils.getInt(getImageTag(getImageNode(imageIndex), FRAME_NUMBER));
    }

    @Override
    public boolean hasImagePercentile(int imageIndex, String percentile) {
        // Presence is tested by reading the value and treating the missing-value exception as
        // absence, so this method and the getter agree on what counts as present.
        try {
            getImagePercentile(imageIndex, percentile);
            return true;
        } catch (SeriesHeaderMissingValueException e) {
            return false;
        }
    }

    @Override
    public double getImagePercentile(int imageIndex, String percentile) throws SeriesHeaderMissingValueException {
        String value = getImageNode(imageIndex).getPercentile(percentile);
        // The image's percentile is used if present, otherwise the common image's. getDouble turns
        // the chosen string into the result.
        return XmlSeriesHeaderUtils.getDouble(value != null ? value : mCommonImageNode.getPercentile(percentile));
    }

    @Override
    public DisplayShutter getImageDisplayShutter(int imageIndex) {
        DisplayShutter shutter = getImageNode(imageIndex).getImageShutter();
        // The common shutter is used only if the image has none.
        return shutter != null ? shutter : mCommonImageNode.getImageShutter();
    }

    /**
     * Overlays whose values are incomplete are left out.
     */
    @Override
    public List getImageBitmapOverlayDescriptors(int imageIndex) {
        List descriptors = new ArrayList();
        // Only the image's own overlay nodes are read. Unlike most other values, overlays do not
        // fall back to the common image.
        for (Object o : getImageNode(imageIndex).getOverlayNodes()) {
            try {
                descriptors.add(((OverlayNode) o).getBitmapOverlayDescriptor());
            } catch (SeriesHeaderMissingValueException e) {
                // skipped
            }
        }
        // Callers get a read-only view of the list built for this call.
        return Collections.unmodifiableList(descriptors);
    }
}
