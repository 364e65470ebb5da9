package com.syrobex.lib.dicomtools;

import DataTransformation.Transform;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.util.Collection;

/**
 * DicomObjectUpdater implementation that removes specified attribute tags from the DicomObject.
 */
public class DicomAttributeStripper implements DicomObjectUpdater {

    /**
     * Tags to delete; held in a private array so later changes by the caller do not affect it.
     */
    private final int[] mTagArray;

    /**
     * Constructor specifying a Dicom image attribute tag to force removal from images.
     *
     * @param tag
     *            Dicom tag to remove
     */
    public DicomAttributeStripper(int tag) {
        this.mTagArray = new int[] { tag };
    }

    /**
     * Constructor specifying a set of Dicom image attribute tags to force removal from images.
     *
     * @param tags
     *            Dicom tags array to remove
     */
    public DicomAttributeStripper(int[] tags) {
        // The array is copied so the caller cannot change the tags after construction.
        this.mTagArray = new int[tags.length];
        System.arraycopy(tags, 0, mTagArray, 0, mTagArray.length);
    }

    /**
     * Constructor specifying a collection of Dicom image attribute tags to force removal from images.
     *
     * @param tags
     *            Dicom tags to remove
     */
    public DicomAttributeStripper(Collection tags) {
        // The collection is expected to hold Integer values.
        this(Transform.getArrayFromIntegerCollection(tags));
    }

    /**
     * Update the DicomObject to remove the specified tags.
     *
     * @param filterObject
     *            DicomObject to be updated
     */
    @Override
    public void update(DicomObject filterObject) throws DicomException {
        // Tags are deleted in the order given; duplicates simply repeat the deletion.
        for (int i = 0; i < mTagArray.length; ++i) {
            // Whether a tag not present in the object is ignored depends on deleteItem.
            filterObject.deleteItem(mTagArray[i]);
        }
    }
}
