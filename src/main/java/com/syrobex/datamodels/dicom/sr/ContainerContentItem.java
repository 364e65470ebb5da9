/*
 * Container content item whose only value is a ContinuityOfContent flag; its children are held and
 * serialized by ContentItem, and this class adds just the flag's string.
 */
package com.syrobex.datamodels.dicom.sr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.List;

public class ContainerContentItem extends ContentItem {
    private final ContinuityOfContent mContinuityOfContent;

    public ContainerContentItem(final CodeSequence conceptName, final RelationshipType relationshipType,
            final ContinuityOfContent continuityOfContent, final List content) {
        super(ValueType.CONTAINER, conceptName, relationshipType, content);
        mContinuityOfContent = continuityOfContent;
    }

    public ContinuityOfContent getContinuityOfContent() {
        return mContinuityOfContent;
    }

    @Override
    public void addDicomAttributes(final DicomObject dicomObject) throws DicomException {
        // Writes the flag's string, for example "SEPARATE", under key 1430; a null continuity
        // makes this call throw NullPointerException.
        dicomObject.set(1430, getContinuityOfContent().getContinuity());
    }
}
