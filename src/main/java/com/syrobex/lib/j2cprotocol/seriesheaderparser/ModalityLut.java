/*
 * Holds one modality LUT built by ModalityLutNode: the descriptor, the explanation, the LUT type
 * and the decoded table data, any of which may be null. The arrays are stored and returned as
 * given, so callers share them.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

/**
 * Modality LUT parameters.
 */
public class ModalityLut {
    private final int[] mLutDescriptor;
    private final String mLutExplantion;
    private final String mModalityLutType;
    private final int[] mLutData;

    public ModalityLut(int[] lutDescriptor, String lutExplantion, String modalityLutType, int[] lutData) {
        super();
        mLutDescriptor = lutDescriptor;
        mLutExplantion = lutExplantion;
        mModalityLutType = modalityLutType;
        mLutData = lutData;
    }

    public int[] getLutDescriptor() {
        // Both branches return the field, so null comes back when no descriptor was given.
        if (mLutDescriptor == null) {
            return null;
        }
        else {
            return mLutDescriptor;
        }
    }

    public String getLutExplanation() {
        return mLutExplantion;
    }

    public String getModalityLutType() {
        return mModalityLutType;
    }

    public int[] getLutData() {
        return mLutData;
    }
}
