/*
 * Value type for one template section, with a required id and an optional title. Equality and
 * hashing use both fields, which is what TemplateDocumentModel relies on when it compares section
 * lists element by element.
 */
package com.syrobex.datamodels.worklistcommon.mmr.documentmodels;

import com.google.common.base.Preconditions;

public class TemplateSection {
    private final String mId;
    private final String mTitle;
    
    public TemplateSection(String id, String title) {
        // Guava's checkNotNull throws NullPointerException for a null id; the title is stored as
        // given and may be null.
        mId = Preconditions.checkNotNull(id);
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
    
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (mId == null ? 0 : mId.hashCode());
        result = 31 * result + (mTitle == null ? 0 : mTitle.hashCode());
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
        TemplateSection other = (TemplateSection)obj;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        // The title can be null, so a null title is equal only to another null title.
        if (mTitle == null) {
            if (other.mTitle != null)
                return false;
        } else if (!mTitle.equals(other.mTitle))
            return false;
        return true;
    }
}
