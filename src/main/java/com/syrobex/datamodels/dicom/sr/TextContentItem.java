/*
 * Text content item whose value is a single string, written under key 1327 when ContentItem
 * serializes the tree; the other attributes and the children come from the base class.
 */
package com.syrobex.datamodels.dicom.sr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.List;

public class TextContentItem extends ContentItem {
    private final String mTextValue;

    public TextContentItem(final CodeSequence conceptName, final RelationshipType relationshipType,
            final String textValue, final List content) {
        super(ValueType.TEXT, conceptName, relationshipType, content);
        mTextValue = textValue;
    }

    public String getTextValue() {
        return mTextValue;
    }

    @Override
    public void addDicomAttributes(final DicomObject dicomObject) throws DicomException {
        // The string is passed to DicomObject.set as given, with no length or null check here.
        dicomObject.set(1327, mTextValue);
    }
}
