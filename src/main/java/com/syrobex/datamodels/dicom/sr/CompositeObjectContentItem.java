/*
 * Content item that references another object by a class UID and an instance UID, keeping both
 * strings and handing them back either one at a time or combined into a ReferencedImageIdentifier.
 * During serialization it groups the two UIDs in one nested DicomObject stored under key 121 of
 * the item. The second constructor lets subclasses such as ImageReferenceContentItem choose their
 * own value type while reusing this storage and serialization.
 */
package com.syrobex.datamodels.dicom.sr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;

import java.util.List;

public class CompositeObjectContentItem extends ContentItem {
    private final String mReferencedSopClassUid;
    private final String mReferencedSopInstanceUid;

    /**
     * Sets the value type to COMPOSITE.
     */
    public CompositeObjectContentItem(final CodeSequence conceptName, final RelationshipType relationshipType,
            final String referencedSopClassUid, final String referencedSopInstanceUid, final List content) {
        this(ValueType.COMPOSITE, conceptName, relationshipType, referencedSopClassUid, referencedSopInstanceUid,
                content);
    }

    public CompositeObjectContentItem(final ValueType valueType, final CodeSequence conceptName,
            final RelationshipType relationshipType, final String referencedSopClassUid,
            final String referencedSopInstanceUid, final List content) {
        super(valueType, conceptName, relationshipType, content);
        mReferencedSopClassUid = referencedSopClassUid;
        mReferencedSopInstanceUid = referencedSopInstanceUid;
    }

    public String getReferencedSopClassUid() {
        return mReferencedSopClassUid;
    }

    public String getReferencedSopInstanceUid() {
        return mReferencedSopInstanceUid;
    }

    /**
     * The UIDs are passed instance first, then class, and no frame number is given here.
     */
    public ReferencedImageIdentifier getReferencedImageIdentifier() {
        return new ReferencedImageIdentifier(getReferencedSopInstanceUid(), getReferencedSopClassUid());
    }

    @Override
    public void addDicomAttributes(final DicomObject dicomObject) throws DicomException {
        // ImageReferenceContentItem reads this nested object back through key 121 after calling
        // this method, so the key and the step that stores it on dicomObject must stay as they
        // are.
        final DicomObject referencedSopObject = new DicomObject();
        referencedSopObject.set(115, getReferencedSopClassUid());
        referencedSopObject.set(116, getReferencedSopInstanceUid());
        dicomObject.set(121, referencedSopObject);
    }
}
