package com.syrobex.datamodels.dicom.sr.template;

public enum ValueMultiplicity {
    ONE, ONE_TO_N, TWO, TWO_TO_N;

    /**
     * @return whether this multiplicity is one or many.
     */
    public boolean isMultiple() {
        // ONE_TO_N, TWO and TWO_TO_N all count as multiple.
        return this != ONE;
    }
}
