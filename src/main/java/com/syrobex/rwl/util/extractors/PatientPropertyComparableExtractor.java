/*
 * Reads one chosen patient property from an order as a Comparable. The constructor checks that the
 * property's declared value class implements Comparable, so the cast in extractValue agrees with
 * the declared type.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;

public class PatientPropertyComparableExtractor implements WorklistOrderComparableExtractor {
    private final WorklistPatient.PatientProperty mModelProperty;

    public PatientPropertyComparableExtractor(WorklistPatient.PatientProperty modelProperty) {
        mModelProperty = modelProperty;

        // Must run after the field is assigned, because validate reads mModelProperty. A property
        // with a non-comparable value class fails here with IllegalArgumentException, before any
        // order is read.
        validate();
    }

    private void validate() {
        if (!Comparable.class.isAssignableFrom(mModelProperty.getValueClass())) {
            throw new IllegalArgumentException("Model property " + mModelProperty.getName() + " of type " + mModelProperty.getValueClass() +" must be Comparable to use this extractor");
        }
    }

    @Override
    public Comparable extractValue(WorklistOrder order) {
        if (order.getPatient() == null) {
            // An order without a patient yields null rather than throwing.
            return null;
        }
        return (Comparable) order.getPatient().getProperty(mModelProperty);
    }
}
