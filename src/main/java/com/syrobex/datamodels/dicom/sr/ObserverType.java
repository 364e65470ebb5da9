/*
 * Pairs the person and device observer kinds with short string codes.
 */
package com.syrobex.datamodels.dicom.sr;

public enum ObserverType {
    PERSON("PSN"), DEVICE("DEV");

    private final String mType;

    private ObserverType(final String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
