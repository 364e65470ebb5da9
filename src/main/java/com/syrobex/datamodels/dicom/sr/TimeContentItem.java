/*
 * Content item of type TIME holding a java.util.Date as its value, returned by getTimeValue; the
 * concept name, relationship and children are kept by ContentItem.
 */
package com.syrobex.datamodels.dicom.sr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.Date;
import java.util.List;

public class TimeContentItem extends ContentItem {
    private final Date mTimeValue;

    public TimeContentItem(CodeSequence conceptName, RelationshipType relationshipType, Date timeValue, List content) {
        super(ValueType.TIME, conceptName, relationshipType, content);
        // Stores the caller's Date instance itself, so later changes made to it show through the
        // getter.
        mTimeValue = timeValue;
    }

    public Date getTimeValue() {
        return mTimeValue;
    }

    @Override
    public void addDicomAttributes(DicomObject dicomObject) throws DicomException {
        throw new UnsupportedOperationException();
    }
}
