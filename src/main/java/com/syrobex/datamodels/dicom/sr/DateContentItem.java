/*
 * Content item of type DATE whose value is a java.util.Date, returned by getDateValue; the concept
 * name, relationship and children are kept by ContentItem.
 */
package com.syrobex.datamodels.dicom.sr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.Date;
import java.util.List;

public class DateContentItem extends ContentItem {
    private final Date mDateValue;

    public DateContentItem(final CodeSequence conceptName, final RelationshipType relationshipType,
            final Date dateValue, final List content) {
        super(ValueType.DATE, conceptName, relationshipType, content);
        // Stores the caller's Date instance itself, so later changes made to it show through the
        // getter.
        mDateValue = dateValue;
    }

    public Date getDateValue() {
        return mDateValue;
    }

    @Override
    public void addDicomAttributes(final DicomObject dicomObject) throws DicomException {
        throw new UnsupportedOperationException();
    }
}
