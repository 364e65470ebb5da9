/*
 * Lists every content item value type with the string form that ContentItem writes for it during
 * serialization.
 */
package com.syrobex.datamodels.dicom.sr;

public enum ValueType {
    TEXT("TEXT"),
    NUM("NUM"),
    CODE("CODE"),
    DATETIME("DATETIME"),
    DATE("DATE"),
    TIME("TIME"),
    UIDREF("UIDREF"),
    PNAME("PNAME"),
    COMPOSITE("COMPOSITE"),
    IMAGE("IMAGE"),
    WAVEFORM("WAVEFORM"),
    SCOORD("SCOORD"),
    TCOORD("TCOORD"),
    CONTAINER("CONTAINER");

    private final String mType;

    private ValueType(final String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
