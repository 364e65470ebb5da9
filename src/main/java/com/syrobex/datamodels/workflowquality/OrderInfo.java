/*
 * Mutable holder for one order's identifiers, patient details and order details, filled through
 * setters after the implicit no-argument constructor. Every field starts as null, and equals and
 * hashCode both cover all twelve fields, so two instances are equal only when each field matches.
 * Because every field is both settable and hashed, changing any of them while an instance sits in
 * a hash-based collection leaves it under its old hash.
 */
package com.syrobex.datamodels.workflowquality;

import java.util.Date;

public class OrderInfo
{

    /**
     * These three identify the order and how it is grouped for reading, and all three take part in
     * equality.
     */
    private String mAccessionNumber;
    private String mProcedureId;
    private String mReadingGroup;

    /**
     * Patient details; in equals, a null in any of these matches only a null.
     */
    private String mPatientId;
    private String mPatientName;
    private String mPatientSex;
    private Date mPatientDateOfBirth;

    /**
     * Order details; mModalities is a single String, not a collection.
     */
    private String mModalities;
    private String mOrderDescription;
    private Date mOrderDate;
    private String mReferringPhysicianName;
    private String mOrganization;

    public String getAccessionNumber()
    {
        return mAccessionNumber;
    }

    public void setAccessionNumber(String accessionNumber)
    {
        mAccessionNumber = accessionNumber;
    }

    public String getPatientId()
    {
        return mPatientId;
    }

    public void setPatientId(String patientId)
    {
        mPatientId = patientId;
    }

    public String getPatientName()
    {
        return mPatientName;
    }

    public void setPatientName(String patientName)
    {
        mPatientName = patientName;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it through setTime also changes this
     * object's equality and hash.
     */
    public Date getPatientDateOfBirth()
    {
        return mPatientDateOfBirth;
    }

    /**
     * @return the patientSex
     */
    public String getPatientSex()
    {
        return mPatientSex;
    }

    /**
     * @param patientSex
     *            the patientSex to set
     */
    public void setPatientSex(String patientSex)
    {
        mPatientSex = patientSex;
    }

    /**
     * Keeps the caller's Date reference as given, without copying it.
     */
    public void setPatientDateOfBirth(Date patientDateOfBirth)
    {
        mPatientDateOfBirth = patientDateOfBirth;
    }

    public String getModalities()
    {
        return mModalities;
    }

    public void setModalities(String modalities)
    {
        mModalities = modalities;
    }

    public String getOrderDescription()
    {
        return mOrderDescription;
    }

    public void setOrderDescription(String orderDescription)
    {
        mOrderDescription = orderDescription;
    }

    /**
     * As with the date of birth, the stored Date is returned directly.
     */
    public Date getOrderDate()
    {
        return mOrderDate;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that Date show up here.
     */
    public void setOrderDate(Date orderDate)
    {
        mOrderDate = orderDate;
    }

    public String getReferringPhysicianName()
    {
        return mReferringPhysicianName;
    }

    public void setReferringPhysicianName(String referringPhysicianName)
    {
        mReferringPhysicianName = referringPhysicianName;
    }

    public String getOrganization()
    {
        return mOrganization;
    }

    public void setOrganization(String organization)
    {
        mOrganization = organization;
    }

    public String getProcedureId()
    {
        return mProcedureId;
    }

    public void setProcedureId(String procedureId)
    {
        mProcedureId = procedureId;
    }

    public String getReadingGroup()
    {
        return mReadingGroup;
    }

    public void setReadingGroup(String readingGroup)
    {
        mReadingGroup = readingGroup;
    }

    @Override
    public int hashCode()
    {
        // Starts at 1 and, for each field, computes result = 31 * result + hash, with null counted
        // as 0 and int overflow wrapping around. For example, with only the accession number set
        // to "A" (hash 65), the first step gives 31 + 65 = 96, and that value is then multiplied
        // by 31 once for each of the eleven fields after it.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAccessionNumber == null) ? 0 : mAccessionNumber.hashCode());
        result = prime * result + ((mModalities == null) ? 0 : mModalities.hashCode());
        result = prime * result + ((mOrderDate == null) ? 0 : mOrderDate.hashCode());
        result = prime * result + ((mOrderDescription == null) ? 0 : mOrderDescription.hashCode());
        result = prime * result + ((mOrganization == null) ? 0 : mOrganization.hashCode());
        // Date.hashCode comes from the millisecond time, so two Date objects for the same instant
        // add the same amount here.
        result = prime * result + ((mPatientDateOfBirth == null) ? 0 : mPatientDateOfBirth.hashCode());
        result = prime * result + ((mPatientId == null) ? 0 : mPatientId.hashCode());
        result = prime * result + ((mPatientName == null) ? 0 : mPatientName.hashCode());
        result = prime * result + ((mPatientSex == null) ? 0 : mPatientSex.hashCode());
        result = prime * result + ((mReferringPhysicianName == null) ? 0 : mReferringPhysicianName.hashCode());
        result = prime * result + ((mReadingGroup == null) ? 0 : mReadingGroup.hashCode());
        result = prime * result + ((mProcedureId == null) ? 0 : mProcedureId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The same object returns true at once, while null or any other class, including a
        // subclass, gives false.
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
        // Fields are compared one at a time, and the first mismatch returns false; the order
        // differs from hashCode's, but both cover the same twelve fields.
        OrderInfo other = (OrderInfo)obj;
        if (mAccessionNumber == null)
        {
            if (other.mAccessionNumber != null)
            {
                return false;
            }
        }
        else if (!mAccessionNumber.equals(other.mAccessionNumber))
        {
            return false;
        }
        if (mModalities == null)
        {
            if (other.mModalities != null)
            {
                return false;
            }
        }
        else if (!mModalities.equals(other.mModalities))
        {
            return false;
        }
        if (mOrderDate == null)
        {
            if (other.mOrderDate != null)
            {
                return false;
            }
        }
        else if (!mOrderDate.equals(other.mOrderDate))
        {
            return false;
        }
        if (mOrderDescription == null)
        {
            if (other.mOrderDescription != null)
            {
                return false;
            }
        }
        else if (!mOrderDescription.equals(other.mOrderDescription))
        {
            return false;
        }
        if (mOrganization == null)
        {
            if (other.mOrganization != null)
            {
                return false;
            }
        }
        else if (!mOrganization.equals(other.mOrganization))
        {
            return false;
        }
        // Date.equals compares millisecond times, so separate Date objects for the same instant
        // match.
        if (mPatientDateOfBirth == null)
        {
            if (other.mPatientDateOfBirth != null)
            {
                return false;
            }
        }
        else if (!mPatientDateOfBirth.equals(other.mPatientDateOfBirth))
        {
            return false;
        }
        if (mPatientId == null)
        {
            if (other.mPatientId != null)
            {
                return false;
            }
        }
        else if (!mPatientId.equals(other.mPatientId))
        {
            return false;
        }
        if (mPatientName == null)
        {
            if (other.mPatientName != null)
            {
                return false;
            }
        }
        else if (!mPatientName.equals(other.mPatientName))
        {
            return false;
        }
        if (mPatientSex == null)
        {
            if (other.mPatientSex != null)
            {
                return false;
            }
        }
        else if (!mPatientSex.equals(other.mPatientSex))
        {
            return false;
        }
        if (mReferringPhysicianName == null)
        {
            if (other.mReferringPhysicianName != null)
            {
                return false;
            }
        }
        else if (!mReferringPhysicianName.equals(other.mReferringPhysicianName))
        {
            return false;
        }
        if (mProcedureId == null)
        {
            if (other.mProcedureId != null)
            {
                return false;
            }
        }
        else if (!mProcedureId.equals(other.mProcedureId))
        {
            return false;
        }
        if (mReadingGroup == null)
        {
            if (other.mReadingGroup != null)
            {
                return false;
            }
        }
        else if (!mReadingGroup.equals(other.mReadingGroup))
        {
            return false;
        }
        // Reached only when each of the twelve fields is either null on both sides or equal.
        return true;
    }

}
