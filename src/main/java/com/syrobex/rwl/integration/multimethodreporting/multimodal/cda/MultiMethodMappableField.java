/*
 * Holds a field's cue, title and ims string in final fields. The constructor takes them in cue,
 * title, ims order, and the getters return them unchanged.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal.cda;

public final class MultiMethodMappableField {

    private final String mCue;
    private final String mTitle;
    private final String mIms;

    public MultiMethodMappableField(String cue, String title, String ims) {
        mCue = cue;
        mTitle = title;
        mIms = ims;
    }

    public String getCue() {
        return mCue;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getIms() {
        return mIms;
    }
}
