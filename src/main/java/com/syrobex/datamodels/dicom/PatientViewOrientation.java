package com.syrobex.datamodels.dicom;

import com.syrobex.lib.dicomtools.DicomValueAccessor;

/**
 * Immutable value object containing the orientation information for a dicom image determined by its
 * Patient Orientation DICOM element.
 */
public class PatientViewOrientation {

    /**
     * Since the patient orientation element is a type 2 element in the DICOM standard, its contents can't be
     * trusted. This constant represents the cases in which the orientation couldn't be determined.
     */
    public static final PatientViewOrientation UNSUPPORTED_PATIENT_VIEW_ORIENTATION = new PatientViewOrientation(
            (ImageDirection) null, null);

    /**
     * Null in both fields marks the unsupported orientation; equals and hashCode treat null as an
     * ordinary value, so two unsupported instances are equal.
     */
    private final ImageDirection mRowDirection;
    private final ImageDirection mColumnDirection;

    /**
     * Creates a new patient view orientation from the given row and column directions.
     */
    public PatientViewOrientation(ImageDirection rowDirection, ImageDirection columnDirection) {
        mRowDirection = rowDirection;
        mColumnDirection = columnDirection;
    }
    
    /**
     * Constructs a new Patient view orientation from pixel row and pixel column letter IDs.
     *
     * Only the first character of each letter Id is used for the lookup.
     *
     * @param rowLetterId the pixel row letter Id as described in the Patient Orientation dicom element
     * @param columnLetterId the pixel column letter Id as described in Patient Orientation dicom element
     */
    private PatientViewOrientation(String rowLetterId, String columnLetterId) {
        // Callers must pass non-empty strings, since substring(0, 1) throws on an empty string;
        // getPatientViewOrientation rules that out first.
        this(ImageDirection.lookupByLetterId(rowLetterId.substring(0, 1)),
                ImageDirection.lookupByLetterId(columnLetterId.substring(0, 1)));
    }
    
    /**
     * Gets the patient direction towards which the right edge of the image points.
     * 
     * @return Row Direction
     */
    public ImageDirection getRowDirection() {
        return mRowDirection;
    }
    
    /**
     * Gets the patient direction towards which the bottom edge of the image points.
     * 
     * @return Column Direction
     */
    public ImageDirection getColumnDirection() {
        return mColumnDirection;
    }

    @Override
    public String toString() {
        return "Row direction: " + mRowDirection + ", Column direction: " + mColumnDirection;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Column direction is hashed first here but compared second in equals; the order only
        // affects the hash value, not the contract.
        result = prime * result + ((mColumnDirection == null) ? 0 : mColumnDirection.hashCode());
        result = prime * result + ((mRowDirection == null) ? 0 : mRowDirection.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PatientViewOrientation other = (PatientViewOrientation) obj;
        if (mColumnDirection == null) {
            if (other.mColumnDirection != null) { return false; }
        } else if (!mColumnDirection.equals(other.mColumnDirection)) { return false; }
        if (mRowDirection == null) {
            if (other.mRowDirection != null) { return false; }
        } else if (!mRowDirection.equals(other.mRowDirection)) { return false; }
        return true;
    }

    /**
     * Parses the DICOM image accessor for the Patient Orientation element in order to determine the image's direction
     * relative to the patient. No assertions are made as to whether or not this determination is correct or erroneous.
     * 
     * @param dva
     *            A dicom value accessor containing one or more dicom elements some of which may represent image
     *            direction.
     * 
     * @return a {@link PatientViewOrientation} object representing the direction of the patient within the image, or
     *         null if the elements indicate that no orientation reference is available.
     */
    public static PatientViewOrientation getPatientViewOrientation(DicomValueAccessor dva) {
        if (dva == null) { return null; }

        // Patient Orientation
        final Object obj = dva.getElementValue(436);
        // Anything other than an array, including a missing element, yields null rather than an
        // unsupported orientation.
        if (obj instanceof Object[]) {
            final Object[] val = (Object[]) obj;

            // Extract both values of the orientation element
            final String rowLetterId = (val.length > 0) ? (String) val[0] : null;
            final String columnLetterId = (val.length > 1) ? (String) val[1] : null;

            // Rejecting null or empty letters here keeps the private constructor from throwing on
            // substring.
            if (hasInconsistentOrientationData(rowLetterId, columnLetterId)) { return null; }

            return new PatientViewOrientation(rowLetterId, columnLetterId);
        }
        return null; 
    }

    /**
     * An image is considered to have inconsistent orientation data if one or both letterIds are null, or empty.
     * 
     * @param rowDirection
     *            the pixel row letter Id.
     * @param columnDirection
     *            the pixel column letter Id.
     * 
     * @return true if a letter Id is missing or empty
     */
    private static boolean hasInconsistentOrientationData(String rowDirection, String columnDirection) {
        if (rowDirection == null || columnDirection == null) { return true; }
        // Only emptiness is checked; a letter with no matching direction still produces an
        // orientation from whatever the lookup returns.
        return rowDirection.length() < 1 || columnDirection.length() < 1;
    }
}
