/*
 * Abstract node of a tree of content items: each node holds a value type, a coded concept name, a
 * relationship to its parent and a list of child items. asDicomObject turns a node into a new
 * DicomObject by calling setDicomAttributes, which writes the shared attributes, lets the subclass
 * add its value through addDicomAttributes, then serializes every child recursively into an
 * indexed sequence.
 */
package com.syrobex.datamodels.dicom.sr;

import DataStructures.CollectionUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.List;

public abstract class ContentItem {
    private final ValueType mValueType;
    private final CodeSequence mConceptName;
    private final RelationshipType mRelationshipType;
    /**
     * Raw list; each element must be a ContentItem, since getChild and setDicomAttributes cast
     * without checking.
     */
    private final List mContent;

    public ContentItem(final ValueType valueType, final CodeSequence conceptName,
            final RelationshipType relationshipType, final List content) {
        mValueType = valueType;
        mConceptName = conceptName;
        mRelationshipType = relationshipType;
        mContent = CollectionUtilities.finalList(content);
    }

    public ValueType getValueType() {
        return mValueType;
    }

    public RelationshipType getRelationshipType() {
        return mRelationshipType;
    }

    public CodeSequence getConceptName() {
        return mConceptName;
    }

    public List getContent() {
        return mContent;
    }

    /**
     * The index is zero based; an out-of-range index fails in List.get.
     */
    public ContentItem getChild(final int index) {
        return (ContentItem) mContent.get(index);
    }

    public DicomObject asDicomObject() throws DicomException {
        final DicomObject dicomObject = new DicomObject();
        setDicomAttributes(dicomObject);
        return dicomObject;
    }

    public void setDicomAttributes(DicomObject dicomObject) throws DicomException {
        dicomObject.set(1429, getValueType().getType());
        dicomObject.set(1322, mConceptName.asDicomObject());
        dicomObject.set(1425, getRelationshipType().getRelationship());

        // The subclass hook runs on the same object after the shared keys are set and before any
        // children are added.
        addDicomAttributes(dicomObject);

        // Child i becomes element i of the sequence under key 1451, so three children fill
        // elements 0, 1 and 2 in list order; each child's own children nest inside it the same
        // way.
        for (int i = 0; i < mContent.size(); i++) {
            dicomObject.set(1451, ((ContentItem) mContent.get(i)).asDicomObject(), i);
        }
    }

    public abstract void addDicomAttributes(final DicomObject dicomObject) throws DicomException;

    public boolean isEmpty() {
        return mContent.isEmpty();
    }

    @Override
    public String toString() {
        return getValueType() + " " + getConceptName();
    }
}
