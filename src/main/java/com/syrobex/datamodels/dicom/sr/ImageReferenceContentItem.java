/*
 * Image reference content item: it extends the composite reference with an optional frame number
 * and an optional reference to a presentation object. The frame number and the presentation UIDs
 * are added to the nested reference object that CompositeObjectContentItem writes, so
 * serialization builds on the parent's output instead of creating its own.
 */
package com.syrobex.datamodels.dicom.sr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.ReferencedSopInstance;

import java.util.List;

public class ImageReferenceContentItem extends CompositeObjectContentItem {
    private final Integer mReferencedFrameNumber;
    private final ReferencedSopInstance mReferencedPresentation;

    public ImageReferenceContentItem(final CodeSequence conceptName, final RelationshipType relationshipType,
            final ReferencedImageIdentifier referencedImage, final List content) {
        // Same as the full constructor, with no presentation reference.
        this(conceptName, relationshipType, referencedImage, null, content);
    }

    public ImageReferenceContentItem(final CodeSequence conceptName, final RelationshipType relationshipType,
            final ReferencedImageIdentifier referencedImage, final ReferencedSopInstance referencedPresentation,
            final List content) {
        super(ValueType.IMAGE, conceptName, relationshipType, referencedImage.getSopClassUid(),
                referencedImage.getSopInstanceUid(), content);
        // A negative frame number means no frame: for example -1 becomes null and is left out of
        // serialization, while 0 is kept as frame 0.
        mReferencedFrameNumber = referencedImage.getFrameNumber() >= 0 ? new Integer(referencedImage.getFrameNumber())
                : null;
        mReferencedPresentation = referencedPresentation;
    }

    @Override
    public ReferencedImageIdentifier getReferencedImageIdentifier() {
        return new ReferencedImageIdentifier(getReferencedSopInstanceUid(), getReferencedSopClassUid(),
                getReferencedFrameNumber());
    }

    /**
     * Combines the presentation object's UIDs with this item's frame number; it needs a
     * presentation reference, because the getters below dereference it.
     */
    public ReferencedImageIdentifier getPrReferencedImageIdentifier() {
        return new ReferencedImageIdentifier(getPrReferencedSopInstanceUid(), getPrReferencedSopClassUid(),
                getReferencedFrameNumber());
    }

    public Integer getReferencedFrameNumber() {
        return mReferencedFrameNumber;
    }

    /**
     * Requires the non-null presentation reference given at construction, or this call throws
     * NullPointerException.
     */
    public String getPrReferencedSopClassUid() {
        return mReferencedPresentation.getSopClassUid();
    }

    public String getPrReferencedSopInstanceUid() {
        return mReferencedPresentation.getSopInstanceUid();
    }

    @Override
    public void addDicomAttributes(final DicomObject dicomObject) throws DicomException {
        super.addDicomAttributes(dicomObject);

        // Must run after the super call, which put the nested object under key 121; without that
        // call this lookup would have no object to add to.
        final DicomObject referencedSopObject = (DicomObject) dicomObject.get(121);
        if (getReferencedFrameNumber() != null) {
            referencedSopObject.set(117, getReferencedFrameNumber());
        }
        if (mReferencedPresentation != null) {
            // The presentation UIDs go into their own nested object, stored under key 121 inside
            // the image reference object, not at the top level of the item.
            referencedSopObject.set(121, getReferencedPrSequence());
        }
    }

    private DicomObject getReferencedPrSequence() throws DicomException {
        final DicomObject referencedPrSequence = new DicomObject();
        referencedPrSequence.set(115, getPrReferencedSopClassUid());
        referencedPrSequence.set(116, getPrReferencedSopInstanceUid());

        return referencedPrSequence;
    }
}
