/*
 * Pairs a display text with a language and the name of the user field it belongs to. In equals and
 * hashCode, identity is the user field name plus the language; the label text plays no part.
 * Changing the text with setLabel therefore leaves the hash unchanged, but setLanguage or
 * setUserFieldName changes it.
 */
package com.syrobex.datamodels.workflowquality;

import java.io.Serializable;

public class CustomUserFieldLabel implements Serializable
{
    private static final long serialVersionUID = 7913328325614922359L;

    private String mUserFieldName;
    private String mLanguage;
    private String mLabel;

    public CustomUserFieldLabel()
    {
    }

    public CustomUserFieldLabel(String userFieldName, String language, String label)
    {
        mUserFieldName = userFieldName;
        mLanguage = language;
        mLabel = label;
    }

    public String getUserFieldName()
    {
        return mUserFieldName;
    }

    public void setUserFieldName(String userFieldName)
    {
        mUserFieldName = userFieldName;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public void setLanguage(String language)
    {
        mLanguage = language;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public void setLabel(String label)
    {
        mLabel = label;
    }

    @Override
    public String toString()
    {
        // Includes all three fields, and any null field prints as "null".
        String returnString = "language: " + mLanguage + ", ";
        returnString += "label: '" + mLabel;
        returnString += ", userFieldName: '" + mUserFieldName + "' ]";
        return returnString;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Folds the two identity fields as result = 31 * (31 * 1 + hash(name)) + hash(language),
        // with null counting as 0; for example, both null gives 31 * 31 = 961.
        result = prime * result + ((mUserFieldName == null) ? 0 : mUserFieldName.hashCode());
        result = prime * result + ((mLanguage == null) ? 0 : mLanguage.hashCode());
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
        if (getClass() != obj.getClass())
        {
            return false;
        }
        // Two labels with the same user field name and language are equal even when their texts
        // differ, and a null field matches only null.
        CustomUserFieldLabel other = (CustomUserFieldLabel)obj;
        if (mUserFieldName == null)
        {
            if (other.mUserFieldName != null)
            {
                return false;
            }
        }
        else if (!mUserFieldName.equals(other.mUserFieldName))
        {
            return false;
        }
        if (mLanguage == null)
        {
            if (other.mLanguage != null)
            {
                return false;
            }
        }
        else if (!mLanguage.equals(other.mLanguage))
        {
            return false;
        }
        return true;
    }
}
