package com.syrobex.worklist.integration;

import com.syrobex.lib.logging.DebugManager;

import org.apache.commons.lang.builder.HashCodeBuilder;

/** This class represents an OrderIdentification. */
public class DefaultOrderId implements OrderId {
    private final static String ACCESSION_NUMBER_DESCRIPTION = "Accession Number";
    private final static String PATIENT_ID_DESCRIPTION       = "Patient ID";

    private final String mAccessionNumber;
    private final String mPatientId;

    /**
     *  The default order ID is composed of the accession number (for the order) and the Patient ID
     *  for this order.
     */
    public DefaultOrderId(String patientId, String accessionNumber) {
        // Null is rejected because equals and hashCode dereference both fields.
        if (patientId == null) {
            throw new IllegalArgumentException("PatientId cannot be null for OrderId");
        }

        if (accessionNumber == null) {
            throw new IllegalArgumentException("Accession number cannot be null for OrderId");
        }

        // Whitespace and lower-case problems are only logged; the ID is still built with the value
        // unchanged.
        checkForWhitespace(patientId, PATIENT_ID_DESCRIPTION);
        checkForWhitespace(accessionNumber, ACCESSION_NUMBER_DESCRIPTION);

        checkForLowerCase(patientId, PATIENT_ID_DESCRIPTION);
        checkForLowerCase(accessionNumber, ACCESSION_NUMBER_DESCRIPTION);

        mPatientId = patientId;
        mAccessionNumber = accessionNumber;
    }

    /* If there's whitespace at the front and end that will make IVWL get confused. */
    private static void checkForWhitespace(String stringToCheck, String description) {
        // Empty strings pass this check.
        if (stringToCheck.equals(stringToCheck.trim())) {
            return;
        }

        String errorMessage = description + " cannot begin or end with whitespace: \"" + stringToCheck + "\"." +
                                " IVWL might not function correctly. " +
                                "Please fix the RIS data.";
        DebugManager.getDefault().printError(errorMessage);
    }

    /* If there are lower case letters that will make IVWL get confused. */
    private static void checkForLowerCase(String stringToCheck, String description) {
        // Letters without case, and digits, pass; only values that change when upper-cased are
        // logged.
        if (stringToCheck.equals(stringToCheck.toUpperCase())) {
            return;
        }

        String errorMessage = description + " cannot have lower case letters in it: \"" + stringToCheck + "\"." +
                              " IVWL might not function correctly. " +
                              "Please fix the RIS data.";
        DebugManager.getDefault().printError(errorMessage);
    }

    /** @return The Patient ID for this order */
    public String getPatientId() {
        return mPatientId;
    }

    /** @return The Accession Number for this order */
    public String getAccessionNumber() {
        return mAccessionNumber;
    }

    /** @return true if this order Identification is the same as anObject, false otherwise. */
    @Override
    public boolean equals(Object anObject) {
        // Compares against any OrderId implementation by value, not only DefaultOrderId.
        if (!(anObject instanceof OrderId)) {
            return false;
        }

        OrderId otherOrderId = (OrderId)anObject;
        return mPatientId.equals(otherOrderId.getPatientId()) && mAccessionNumber.equals(otherOrderId.getAccessionNumber());
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal DefaultOrderIds hash alike.
        return new HashCodeBuilder(665, 527).append(mAccessionNumber)
                                            .append(mPatientId)
                                            .toHashCode();
    }

    /** @return a String representation of this object for debugging. */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [ Acc. Number: " + mAccessionNumber + ", Patient ID: " + mPatientId + "]";
    }
}
