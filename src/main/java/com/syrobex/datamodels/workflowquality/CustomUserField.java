/*
 * Describes a user-defined field of one CustomUserFieldType, with active and required flags, a
 * layout position and display labels held per language. Labels sit in a map keyed by each label's
 * language, so adding a label for a language already present replaces the old one. getLabel and
 * setLabel read and write only the English entry. update copies another field's settings onto this
 * one, and equality and hashing depend on the name alone.
 */
package com.syrobex.datamodels.workflowquality;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CustomUserField implements Serializable
{
    private static final long serialVersionUID = 5567183942688776019L;

    private Long mId;
    private String mName;
    private boolean mIsActive;
    private boolean mIsNoteRequired;
    private boolean mIsNoticeRequired;
    /**
     * Stays -1 unless it is set through the full constructor or setLayoutSequence.
     */
    private int mLayoutSequence = -1;
    private CustomUserFieldType mType;
    /**
     * Maps a language code to the CustomUserFieldLabel for that language, so there is at most one
     * label per language.
     */
    private Map mLabels = new HashMap();

    public CustomUserField()
    {
    }

    public CustomUserField(Long id)
    {
        mId = id;
    }

    public CustomUserField(Long id,
                           String name,
                           boolean isActive,
                           boolean isNoteRequired,
                           boolean isNoticeRequired,
                           int layoutSequence,
                           CustomUserFieldType type)
    {
        mId = id;
        mName = name;
        mIsActive = isActive;
        mIsNoteRequired = isNoteRequired;
        mIsNoticeRequired = isNoticeRequired;
        mLayoutSequence = layoutSequence;
        mType = type;
    }

    public Long getId()
    {
        return mId;
    }

    public void setId(Long id)
    {
        mId = id;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public boolean isActive()
    {
        return mIsActive;
    }

    public void setActive(boolean isActive)
    {
        mIsActive = isActive;
    }

    public boolean isNoteRequired()
    {
        return mIsNoteRequired;
    }

    public void setNoteRequired(boolean isNoteRequired)
    {
        mIsNoteRequired = isNoteRequired;
    }

    public boolean isNoticeRequired()
    {
        return mIsNoticeRequired;
    }

    public void setNoticeRequired(boolean isNoticeRequired)
    {
        mIsNoticeRequired = isNoticeRequired;
    }

    public int getLayoutSequence()
    {
        return mLayoutSequence;
    }

    public void setLayoutSequence(int layoutSequence)
    {
        mLayoutSequence = layoutSequence;
    }

    public CustomUserFieldType getType()
    {
        return mType;
    }

    public void setType(CustomUserFieldType type)
    {
        mType = type;
    }

    /**
     * Returns a read-only view, not a copy: callers cannot change the map, but later addLabel or
     * removeLabel calls show through it.
     */
    public Map getLabels()
    {
        return Collections.unmodifiableMap(mLabels);
    }

    public void addLabel(CustomUserFieldLabel label)
    {
        // The language is read only at this moment, so a later setLanguage on the same label
        // leaves it stored under its old key.
        mLabels.put(label.getLanguage(), label);
    }

    public void addAllLabels(Collection labels)
    {
        // Each element is cast to CustomUserFieldLabel, so an element of any other type throws
        // ClassCastException, and the labels added before it stay added.
        for (Object currLabel : labels)
        {
            addLabel((CustomUserFieldLabel)currLabel);
        }
    }

    public void removeLabel(CustomUserFieldLabel label)
    {
        // Removes whatever label is stored under this label's language, even if it is a different
        // object.
        removeLabel(label.getLanguage());
    }

    public void removeLabel(String language)
    {
        mLabels.remove(language);
    }

    public String getLabel()
    {
        // Starts as an empty string, so a field with no English label returns "" rather than null.
        String label = "";
        // Locale.ENGLISH.getLanguage() is "en", so only the label stored under "en" is read.
        CustomUserFieldLabel engLabel = (CustomUserFieldLabel)getLabels().get(Locale.ENGLISH.getLanguage());
        if (engLabel != null)
        {
            label = engLabel.getLabel();
        }
        return label;
    }

    public void setLabel(String name)
    {
        CustomUserFieldLabel engLabel = (CustomUserFieldLabel)getLabels().get(Locale.ENGLISH.getLanguage());
        // If an English label exists, its text is changed in place on the stored object rather
        // than by replacing it.
        if (engLabel != null)
        {
            engLabel.setLabel(name);
        }
        else
        {
            // With no English entry, a new label is created with language "en" and its user field
            // name left null.
            engLabel = new CustomUserFieldLabel();
            engLabel.setLanguage(Locale.ENGLISH.getLanguage());
            engLabel.setLabel(name);
            addLabel(engLabel);
        }
    }

    /**
     * The id is not copied. Labels are merged: each incoming language
     * replaces ours, and languages only this field has are kept. The label objects end up shared
     * between both fields, so a later setLabel on either changes both.
     */
    public void update(CustomUserField field)
    {
        // Every scalar setting is copied as it is, so a source type of null or a layout sequence
        // of -1 overwrites this field's values.
        setName(field.getName());
        setActive(field.isActive());
        setNoteRequired(field.isNoteRequired());
        setNoticeRequired(field.isNoticeRequired());
        setLayoutSequence(field.getLayoutSequence());
        setType(field.getType());

        if (field.getLabels() != null && !field.getLabels().isEmpty())
        {
            for (Object currLabel : field.getLabels().values())
            {
                addLabel((CustomUserFieldLabel)currLabel);
            }
        }
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only the name feeds the hash, which matches equals; for example, fields with ids 1 and 2
        // that are both named "Severity" give the same hash.
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // The getClass comparison means a subclass instance never equals a plain CustomUserField.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        // Only mName is compared, so id, flags, type and labels are ignored, and two unnamed
        // fields are equal.
        CustomUserField other = (CustomUserField)obj;
        if (mName == null)
        {
            if (other.mName != null)
            {
                return false;
            }
        }
        else if (!mName.equals(other.mName))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Prints every field, with mLabels shown through the map's own toString.
        return "CustomUserField [mId=" + mId + ", mName=" + mName + ", mIsActive=" + mIsActive + ", mIsNoteRequired="
                + mIsNoteRequired + ", mIsNoticeRequired=" + mIsNoticeRequired + ", mLayoutSequence=" + mLayoutSequence
                + ", mType=" + mType + ", mLabels=" + mLabels + "]";
    }
}
