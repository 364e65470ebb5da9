/*
 * Value object that describes a study by normalized procedure code, description, modality, body
 * parts and free-text details. Code, body parts and details are fixed at construction, while
 * description and modality can be replaced through setters. Equality and hashing cover all five
 * fields and accept nulls, so two descriptors with the same content compare equal.
 */
package com.syrobex.datamodels.studyclassifier;

import DataStructures.CollectionUtilities;

import java.util.List;

public class UniformStudyDescriptor
{
    private final String mNormalizedProcedureCode;
    /**
     * These two fields are not final because their setters replace them after construction.
     */
    private String mNormalizedProcedureDescription;
    private String mNormalizedModality;
    private final List mBodyParts;
    private final String mDetails;

    public UniformStudyDescriptor(String normalizedProcedureCode, String normalizedProcedureDescription, String normalizedModality, List bodyParts,
            String details)
    {
        mNormalizedProcedureCode = normalizedProcedureCode;
        mNormalizedProcedureDescription = normalizedProcedureDescription;
        mNormalizedModality = normalizedModality;
        // The body parts pass through CollectionUtilities.finalList instead of being stored
        // directly, and getBodyParts returns whatever that call produced.
        mBodyParts = CollectionUtilities.finalList(bodyParts);
        mDetails = details;
    }

    public String getNormalizedProcedureCode()
    {
        return mNormalizedProcedureCode;
    }

    public String getNormalizedProcedureDescription()
    {
        return mNormalizedProcedureDescription;
    }
    
    /**
     * Both setters change fields that feed hashCode and equals. A descriptor already used as a
     * HashMap key or HashSet element should not be changed through them, or lookups will miss it.
     */
    public void setNormalizedProcedureDescription(String normalizedProcedureDescription)
    {
        mNormalizedProcedureDescription = normalizedProcedureDescription;
    }

    public String getNormalizedModality()
    {
        return mNormalizedModality;
    }
    
    public void setNormalizedModality(String normalizedModality)
    {
        mNormalizedModality = normalizedModality;
    }

    public List getBodyParts()
    {
        return mBodyParts;
    }

    public String getDetails()
    {
        return mDetails;
    }

    @Override
    public int hashCode()
    {
        // This is the usual fold with multiplier 31, where a null field adds 0. A descriptor with
        // all five fields null therefore hashes to 31^5 = 28629151.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mBodyParts == null) ? 0 : mBodyParts.hashCode());
        result = prime * result + ((mDetails == null) ? 0 : mDetails.hashCode());
        result = prime * result + ((mNormalizedModality == null) ? 0 : mNormalizedModality.hashCode());
        result = prime * result + ((mNormalizedProcedureCode == null) ? 0 : mNormalizedProcedureCode.hashCode());
        result = prime * result + ((mNormalizedProcedureDescription == null) ? 0 : mNormalizedProcedureDescription.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Classes must match exactly, so a subclass instance never equals a plain
        // UniformStudyDescriptor even when every field matches.
        if (getClass() != obj.getClass())
            return false;
        UniformStudyDescriptor other = (UniformStudyDescriptor)obj;
        // Each pair of fields matches when both are null or when equals holds, and the first
        // mismatch returns false.
        if (mBodyParts == null)
        {
            if (other.mBodyParts != null)
                return false;
        } else if (!mBodyParts.equals(other.mBodyParts))
            return false;
        if (mDetails == null)
        {
            if (other.mDetails != null)
                return false;
        } else if (!mDetails.equals(other.mDetails))
            return false;
        if (mNormalizedModality == null)
        {
            if (other.mNormalizedModality != null)
                return false;
        } else if (!mNormalizedModality.equals(other.mNormalizedModality))
            return false;
        if (mNormalizedProcedureCode == null)
        {
            if (other.mNormalizedProcedureCode != null)
                return false;
        } else if (!mNormalizedProcedureCode.equals(other.mNormalizedProcedureCode))
            return false;
        if (mNormalizedProcedureDescription == null)
        {
            if (other.mNormalizedProcedureDescription != null)
                return false;
        } else if (!mNormalizedProcedureDescription.equals(other.mNormalizedProcedureDescription))
            return false;
        return true;
    }
    
}
