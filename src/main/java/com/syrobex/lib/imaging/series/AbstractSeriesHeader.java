/*
 * Implements the study, series, patient and per-image getters on top of the element lookups
 * inherited from SeriesHeader, each passing a fixed element key to a small set of private helpers.
 * Each helper follows one pattern: optionally check the image index, fetch the raw stored object,
 * cast it to the expected type, then turn a null either into "" or into
 * SeriesHeaderMissingValueException. Sequence elements arrive as DicomValueAccessor arrays and are
 * either reduced to their first item or mapped item by item into library objects. Image count,
 * frame number, pixel shift, percentiles and display shutter are left to subclasses.
 */
package com.syrobex.lib.imaging.series;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DDate;
import com.garberex.dicom.Person;
import com.syrobex.lib.dicomtools.CustomDDictEntries;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessorUtilities;
import com.syrobex.lib.imaging.CodeSequenceMacro;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageAcquisitionMatrix;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.SourceImageDescriptor;
import com.syrobex.lib.imaging.ViewCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed accessors over the element store; string getters return "" when an element is absent,
 * while numeric getters throw SeriesHeaderMissingValueException.
 */
public abstract class AbstractSeriesHeader extends SeriesHeader {

    public static final int NUM_SPATIAL_DIMENSIONS = 3;

    /**
     * The value must be stored as an Integer; any other type throws ClassCastException instead of
     * the missing-value exception.
     */
    private int getIntegerElement(final int imageIndex, final int element) throws SeriesHeaderMissingValueException {
        // The index is checked before the lookup, so a bad index fails there rather than in the
        // cast or null test.
        checkIndex(imageIndex);
        final Integer ret = (Integer) getElementValue(imageIndex, element);
        if (null == ret) {
            throw new SeriesHeaderMissingValueException("Expected element not found in DICOM object");
        }
        // Unboxed here, which is safe only because null was rejected just above.
        return ret;
    }

    private String getIntegerElementAsString(final int imageIndex, final int element) {
        checkIndex(imageIndex);
        // Same cast as getIntegerElement, but absence is not an error here: a stored 7 gives "7",
        // no value gives "".
        final Integer ret = (Integer) getElementValue(imageIndex, element);
        return (ret == null ? "" : ret.toString());
    }

    /**
     * Series-level integer values are read from image 0, so the series must hold at least one
     * image.
     */
    private String getIntegerElementAsString(final int element) {
        // read from the first image
        return getIntegerElementAsString(0, element);
    }

    /**
     * Unlike its siblings this skips checkIndex; the image index is only used to build an ImageId.
     */
    private double[] getDoubleArrayElement(final int imageIndex, final int element) throws SeriesHeaderMissingValueException {
        // Goes through a value accessor and DicomUtils rather than getElementValue, so the stored
        // form may differ from the scalar helpers; a null array becomes an exception with no
        // message, unlike the other throwing helpers.
        final double[] doubLis = DicomUtils.getDoubleArray(getValueAccessor(getImageId(imageIndex)), element);
        if (null == doubLis) {
            throw new SeriesHeaderMissingValueException();
        }
        return doubLis;
    }

    private double getDoubleElement(final int imageIndex, final int element) throws SeriesHeaderMissingValueException {
        checkIndex(imageIndex);
        // Casting to Number rather than Double lets either an integer or a floating value be
        // stored; a stored Integer 1 comes back as 1.0.
        final Number doubLis = (Number) getElementValue(imageIndex, element);
        if (null == doubLis) {
            throw new SeriesHeaderMissingValueException("Expected element not found in DICOM object");
        }
        return doubLis.doubleValue();
    }

    private String getDateElementAsString(final int imageIndex, final int element) {
        checkIndex(imageIndex);
        final Object date = getElementValue(imageIndex, element);
        // The stored value must be a DDate; its DICOM string is returned, or "" when absent.
        return (date == null ? "" : ((DDate) date).toDICOMString());
    }

    private String getDateElementAsString(final int element) {
        // read from the first image
        return getDateElementAsString(0, element);
    }

    private String getPersonNameElementAsString(final int element) {
        // Uses the single-argument lookup, so unlike the date and integer string helpers it takes
        // no image index and skips checkIndex.
        final Object name = getElementValue(element);
        // Trailing and leading whitespace is trimmed from the DICOM person-name string.
        return (name == null ? "" : ((Person) name).toDICOMString().trim());
    }



    @Override
    public final String getStudyInstanceUid() {
        // Plain string study attributes go through getElementUiString, whose handling of absent
        // values lives in SeriesHeader.
        return getElementUiString(425);
    }

    @Override
    public final String getStudyId() {
        return getElementUiString(427);
    }

    @Override
    public final String getStudyDate() {
        // Dates come back in DICOM string form from image 0, not as parsed dates.
        return getDateElementAsString(64);
    }

    @Override
    public final String getStudyTime() {
        return getElementUiString(70);
    }

    @Override
    public final String getStudyDescription() {
        return getElementUiString(95);
    }

    @Override
    public final String getStudyAccessionNumber() {
        return getElementUiString(77);
    }

    @Override
    public final String getStudyReferringPhysiciansName() {
        return getPersonNameElementAsString(88);
    }

    @Override
    public final String getRequestedProcedureId() {
        // Both request-attribute getters use only the first item of the sequence; an absent or
        // empty sequence gives "".
        final DicomValueAccessor attributeSequenceAccessor = getRequestAttributeSequence();
        if (attributeSequenceAccessor == null) {
            return "";
        }

        // The item value is cast to String, so any other stored type throws ClassCastException
        // rather than returning "".
        final String requestedProcedureId = (String) attributeSequenceAccessor.getElementValue(589);
        return (requestedProcedureId != null ? requestedProcedureId : "");
    }

    @Override
    public String getScheduledProcedureStepId() {
        final DicomValueAccessor attributeSequenceAccessor = getRequestAttributeSequence();
        if (attributeSequenceAccessor == null) {
            return "";
        }

        final String scheduledProcedureStepId = (String) attributeSequenceAccessor.getElementValue(582);
        return (scheduledProcedureStepId != null ? scheduledProcedureStepId : "");
    }

    /**
     * Gives the accessor for the first item only; any further items in the sequence are never read
     * by this class.
     */
    private DicomValueAccessor getRequestAttributeSequence() {
        final DicomValueAccessor[] requestAttributeSequence = (DicomValueAccessor[]) getElementValue(1211);
        // A null or zero-length sequence is treated the same as a missing element.
        if (requestAttributeSequence == null || requestAttributeSequence.length < 1) {
            return null;
        }

        return requestAttributeSequence[0];
    }
    @Override
    public final String getSeriesInstanceUid() {
        return getElementUiString(426);
    }

    @Override
    public final String getSeriesDate() {
        return getDateElementAsString(65);
    }

    @Override
    public final String getSeriesTime() {
        return getElementUiString(71);
    }

    @Override
    public final String getSeriesDescription() {
        return getElementUiString(97);
    }

    @Override
    public final String getSeriesNumber() {
        // Read through the string helper, so a missing series number yields "" instead of the
        // exception that getImageInstanceNumber throws for the same kind of value.
        return getIntegerElementAsString(428);
    }

    @Override
    public final String getSeriesModality() {
        return getElementUiString(81);
    }

    @Override
    public final String getSeriesInstitutionName() {
        return getElementUiString(85);
    }

    @Override
    public final String getFrameOfReferenceUid() {
        return getElementUiString(442);
    }

    @Override
    public final String getImageAcquisitionNumber(final int imageIndex) {
        // Per-image counterpart of getSeriesNumber: the index is checked, and absence gives "".
        return getIntegerElementAsString(imageIndex, 429);
    }

    @Override
    public final String getPatientName() {
        return getPersonNameElementAsString(147);
    }

    @Override
    public final String getPatientId() {
        return getElementUiString(148);
    }

    @Override
    public final String getPatientBirthDate() {
        return getDateElementAsString(150);
    }

    @Override
    public final String getPatientSex() {
        return getElementUiString(152);
    }

    @Override
    public final String getPatientAge() {
        // An age computed from birth and study dates takes precedence; the stored age value is
        // used only when either date fails to parse.
        if (DateUtilities.getDate(getPatientBirthDate()) != null && DateUtilities.getDate(getStudyDate()) != null) {
            // Birth and study dates are fetched a second time here; both are the DICOM date
            // strings from the date helper, read from image 0.
            return DateUtilities.getDicomAge(getPatientBirthDate(), getStudyDate());
        } else {
            return getElementUiString(157);
        }
    }

    @Override
    public abstract int getNumberOfImages();

    @Override
    public abstract int getImagePixelValueShift(int imageIndex) throws SeriesHeaderMissingValueException;

    @Override
    public final String getImageSopInstanceUid(final int imageIndex) {
        return getElementUiString(imageIndex, 63);
    }

    @Override
    public final int getImageInstanceNumber(final int imageIndex) throws SeriesHeaderMissingValueException {
        // The int getters from here on throw when the element is absent, so callers must handle
        // SeriesHeaderMissingValueException rather than test for a blank.
        return getIntegerElement(imageIndex, 430);
    }

    @Override
    public final int getImageEchoNumber(final int imageIndex) throws SeriesHeaderMissingValueException {
        return getIntegerElement(imageIndex, 219);
    }

    @Override
    public abstract int getImageFrameNumber(int imageIndex) throws SeriesHeaderMissingValueException;

    @Override
    public final int getImageNumberOfFrames(final int imageIndex) throws SeriesHeaderMissingValueException {
        return getIntegerElement(imageIndex, 464);
    }

    @Override
    public final String getImagePhotometricInterpretation(final int imageIndex) {
        // Returned as a string, so a missing value does not throw even though rows and columns do.
        return getElementUiString(imageIndex, 462);
    }

    @Override
    public final int getImageRows(final int imageIndex) throws SeriesHeaderMissingValueException {
        return getIntegerElement(imageIndex, 466);
    }

    @Override
    public final int getImageColumns(final int imageIndex) throws SeriesHeaderMissingValueException {
        return getIntegerElement(imageIndex, 467);
    }

    @Override
    public abstract boolean hasImagePercentile(int imageIndex, String percentile);

    @Override
    public abstract double getImagePercentile(int imageIndex, String percentile) throws SeriesHeaderMissingValueException;

    @Override
    public final double[] getImageWindowLevelCentres(final int imageIndex) throws SeriesHeaderMissingValueException {
        // Centres and widths are read from separate elements and are not checked against each
        // other for length before being returned.
        return getDoubleArrayElement(imageIndex, 487);
    }

    @Override
    public final double[] getImageWindowLevelWidths(final int imageIndex) throws SeriesHeaderMissingValueException {
        return getDoubleArrayElement(imageIndex, 488);
    }

    @Override
    public final double getImageRescaleIntercept(final int imageIndex) throws SeriesHeaderMissingValueException {
        // Intercept and slope both go through the Number helper, so each accepts an integer or
        // floating stored value and throws when absent.
        return getDoubleElement(imageIndex, 489);
    }

    @Override
    public final double getImageRescaleSlope(final int imageIndex) throws SeriesHeaderMissingValueException {
        return getDoubleElement(imageIndex, 490);
    }

    @Override
    public final ImageAcquisitionMatrix getImageAcquisitionMatrix(final int imageIndex) {
        // The element is expected to hold an Object array; any other stored type throws
        // ClassCastException before the length test.
        final Object[] an_acMatrix = (Object[]) getElementValue(imageIndex, 330);
        // Needs at least four entries, each an Integer; shorter arrays return null rather than a
        // partial matrix.
        if (an_acMatrix != null && an_acMatrix.length >= 4) {
            // Entries are passed to the constructor in stored order, and anything past the fourth
            // is ignored.
            return new ImageAcquisitionMatrix((Integer) an_acMatrix[0], (Integer) an_acMatrix[1], (Integer) an_acMatrix[2], (Integer) an_acMatrix[3]);
        }

        return null;
    }

    @Override
    public abstract DisplayShutter getImageDisplayShutter(final int imageIndex);

    @Override
    public ViewCode getViewCode(final int imageIndex) {
        // The accessor is built from a new ImageId made directly from the index, without going
        // through checkIndex or getImageId.
        ViewCode viewCode = DicomValueAccessorUtilities.createViewCode(this.getValueAccessor(new ImageId(imageIndex)));
        // Returns null instead of an invalid view code, so callers need only a null check.
        return DicomValueAccessorUtilities.isViewCodeValid(viewCode) ? viewCode : null;
    }

    @Override
    public List getSourceImageDescriptors(final int imageIndex) {
        // Each item of the sequence is a DicomValueAccessor that is turned into one descriptor
        // below.
        final DicomValueAccessor[] sourceImageDescriptorsArray =
                (DicomValueAccessor[]) this.getElementValue(imageIndex, 123);
        // Absent and empty sequences both give null, never an empty list; otherwise one descriptor
        // per item, in sequence order.
        if (sourceImageDescriptorsArray != null && sourceImageDescriptorsArray.length != 0) {
            final List sourceImageDescriptors = new ArrayList();
            for (int i = 0; i < sourceImageDescriptorsArray.length; i++) {
                final SourceImageDescriptor sourceImageDescriptor =
                        DicomValueAccessorUtilities.createSourceImageDescriptor(sourceImageDescriptorsArray[i]);
                // Whatever createSourceImageDescriptor returns is added as is; no filtering is
                // done on the result.
                sourceImageDescriptors.add(sourceImageDescriptor);
            }
            return sourceImageDescriptors;
        }
        return null;
    }

    @Override
    public List getPartialViewCodes(final int imageIndex) {
        final DicomValueAccessor[] partialViewCodeArray =
                (DicomValueAccessor[]) this.getElementValue(imageIndex, CustomDDictEntries.PARTIAL_VIEW_CODE_SEQUENCE.getKey());
        // As with source image descriptors: null for absent or empty, else one code per item, in
        // order.
        if (partialViewCodeArray != null && partialViewCodeArray.length != 0) {
            final List partialViewCodes = new ArrayList();
            for (int i = 0; i < partialViewCodeArray.length; i++) {
                final CodeSequenceMacro partialViewCode =
                        DicomValueAccessorUtilities.createCodeSequenceMacro(partialViewCodeArray[i]);
                // Each item is converted with the generic code-sequence builder, so the list holds
                // CodeSequenceMacro objects.
                partialViewCodes.add(partialViewCode);
            }
            return partialViewCodes;
        }
        return null;
    }

}
