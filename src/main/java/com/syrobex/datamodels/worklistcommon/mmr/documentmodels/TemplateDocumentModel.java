/*
 * Holds a name and a fixed list of TemplateSection objects, and finds sections by id. The
 * constructor rejects a null name or list, then keeps whatever CollectionUtilities.finalList
 * returns. Equality and hashing cover the name and the section list, so two models with the same
 * sections in a different order are unequal.
 */
package com.syrobex.datamodels.worklistcommon.mmr.documentmodels;

import DataStructures.CollectionUtilities;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.List;

public class TemplateDocumentModel {
    private final String mName;
    private final List mSections;;
    
    public TemplateDocumentModel(String name, List sections) {
        mName = Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(sections);
        mSections = CollectionUtilities.finalList(sections);
    }
    
    public String getName() {
        return mName;
    }
    
    public List getSections() {
        return mSections;
    }
    
    /**
     * Scans the sections in order and returns the first one whose id equals sectionId, or null if
     * none match; a null sectionId never matches because String.equals(null) is false. Each
     * element is cast to TemplateSection, so a list holding any other type throws
     * ClassCastException here.
     */
    public TemplateSection getSectionById(String sectionId) {
        for(Iterator iterator = mSections.iterator(); iterator.hasNext();) {
            TemplateSection section = (TemplateSection)iterator.next();
            if (section.getId().equals(sectionId)) {
                return section;
            }
        }
        
        return null;
    }
    

    @Override
    public int hashCode() {
        int result = 1;
        // The result works out to 961 + 31 × name hash + list hash. For example, a name hash of 2
        // and a list hash of 5 give 961 + 62 + 5 = 1028.
        result = 31 * result + (mName == null ? 0 : mName.hashCode());
        result = 31 * result + (mSections == null ? 0 : mSections.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TemplateDocumentModel other = (TemplateDocumentModel)obj;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        if (mSections == null) {
            if (other.mSections != null)
                return false;
        } else if (!mSections.equals(other.mSections))
            return false;
        return true;
    }
}
