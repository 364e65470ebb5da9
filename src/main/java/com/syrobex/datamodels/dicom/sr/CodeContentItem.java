/*
 * A coded-value content item: it stores one CodeSequence as its value and, when ContentItem
 * serializes the tree, writes that code as a nested DicomObject; toString appends the code to the
 * base class's text.
 */
package com.syrobex.datamodels.dicom.sr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.List;

public class CodeContentItem extends ContentItem {
    private final CodeSequence mCode;

    public CodeContentItem(final CodeSequence conceptName, final RelationshipType relationshipType,
            final CodeSequence code, final List content) {
        super(ValueType.CODE, conceptName, relationshipType, content);
        mCode = code;
    }

    public CodeSequence getCode() {
        return mCode;
    }

    @Override
    public void addDicomAttributes(final DicomObject dicomObject) throws DicomException {
        // The code must be non-null here, since asDicomObject is called on it; the nested object
        // goes under key 1328.
        dicomObject.set(1328, mCode.asDicomObject());
    }

    @Override
    public String toString() {
        return super.toString() + " = " + getCode();
    }
}
