/*
 * Holds one VOI LUT read from a series header: descriptor numbers, explanation text and table
 * entries, as built by VoiLutNode.getVoiLut. The arrays are stored and returned as given, not
 * copied.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

public class VoiLut {
    public VoiLut(final int[] lutDescriptor, final String lutExplanation, final int[] lutData) {
        super();
        this.mLutDescriptor = lutDescriptor;
        this.mLutExplantion = lutExplanation;
        this.mLutData = lutData;
    }

    public int[] getLutDescriptor() {
        if (this.mLutDescriptor == null) {
            return null;
        }
        return this.mLutDescriptor;
    }

    public String getLutExplanation() {
        return this.mLutExplantion;
    }

    public int[] getLutData() {
        return this.mLutData;
    }

    private final int[] mLutDescriptor;
    private final String mLutExplantion;
    private final int[] mLutData;
}
