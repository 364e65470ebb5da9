package com.syrobex.datamodels.teachingfile;

import StringUtilities.StringCheck;
import StringUtilities.StringStrip;

import com.syrobex.datamodels.AbstractDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Teaching Collection data model object class.
 */
public class TeachingCollection extends AbstractDataModel implements Accessible
{
    /**
     * Collection IDs that start with this prefix are treated as temporary by hasTemporaryId().
     */
    private static final String TEMPORARY_ID_PREFIX = "COLL-temp_";

    // Field(s)
    private String mCollectionId = ""; // PK
    private String mDescription = "";
    private AccessLevel mAccessLevel = AccessLevel.PRIVATE;
    private String mLastModifiedBy = "";
    private Date mLastModifiedOn = new Date();
    private String mCreatedBy = "";
    private Date mCreatedOn = new Date();

    // Transient
    private List mCases = Collections.synchronizedList(new ArrayList()); // type = TeachingCase

    /**
     * Constructs a new TeachingCollction object with default values.
     */
    public TeachingCollection()
    {
    }

    /**
     * Constructs a new TeachingCollection object with values from <code>oTC</code>. The list of cases is copied,
     * but the TeachingCases contained in it are shared with <code>oTC</code>. The access level is not copied.
     *
     * @param oTC the object to copy from
     */
    public TeachingCollection(final TeachingCollection oTC)
    {
        // The access level is not copied, so the copy keeps the PRIVATE default until
        // setAccessLevel is called.
        mCollectionId     = oTC.mCollectionId;
        mDescription      = oTC.mDescription;
        mLastModifiedBy   = oTC.mLastModifiedBy;
        // Only the Date references are copied here, so this object and oTC share the same Date
        // instances until a setter replaces them.
        mLastModifiedOn   = oTC.mLastModifiedOn;
        mCreatedBy        = oTC.mCreatedBy;
        mCreatedOn        = oTC.mCreatedOn;
        // setCases wraps a new ArrayList, so adding or removing cases on the copy does not affect
        // oTC, though the TeachingCase objects are shared.
        setCases(oTC.getCases()); // NOTE: Since oTC.getCases() is already an unmodifiable list, we must clone the List.
    }

    public String getCollectionId()
    {
        return mCollectionId;
    }
    
    public void setCollectionId(final String sCollectionId)
    {
        // we trim() all primary keys to get rid of excessive whitespace
        mCollectionId = StringStrip.trim(sCollectionId);
    }

    /**
     * Returns the list of Case Id's contained in this object. 
     * 
     * @return a new ArrayList of CaseIds. If this object contains no TeachingCases, then an empty
     *          List is returned.
     */
    public List getCaseIds()
    {
        // The list is presized to the case count and holds IDs in the same order as the cases.
        final List aCaseIds = new ArrayList(mCases.size());
        
        // Iterating a synchronized list is not atomic, so a concurrent add or remove can throw
        // ConcurrentModificationException here.
        for(final Iterator i = mCases.iterator(); i.hasNext();)
        {
            final TeachingCase oCase = (TeachingCase)i.next();
            aCaseIds.add(oCase.getCaseId());
        }

        return aCaseIds;
    }
    
    /**
     * Returns an unmodifiable list of the TeachingCases contained in this object.  If this object
     * contains no TeachingCases, then an empty List is returned.
     * 
     * @return the list of TeachingCases.  The list is unmodifiable to prevent references to modify
     *          this collection and bypass any validation.
     * @see java.util.Collections#unmodifiableList(java.util.List)
     */
    public List getCases()
    {
        // This is a live view, not a snapshot, so later addCase or removeCase calls show through
        // it.
        return Collections.unmodifiableList(mCases);
    }
    
    /**
     * Sets the case contents of this object to a copy of the passed in list.
     *  
     * @param aCases contains a list of TeachingCases to Add to this object 
     * @see com.syrobex.datamodels.teachingfile.TeachingCase
     */
    public void setCases(final List aCases)
    {
        // no cases can exist for a collection that do not exist in the master list, so just reset
        // the value exclusively to the values passed in
        mCases = Collections.synchronizedList(new ArrayList(aCases));
    }
    
    /**
     * Adds a TeachingCase to the contents of this object. If the case is already contained, it is moved
     * to the end of the list.
     *
     * @param oCase to Add to this object
     * @throws IllegalArgumentException if oCase is null or has a blank CaseId
     * @see com.syrobex.datamodels.teachingfile.TeachingCase
     */
    public void addCase(final TeachingCase oCase)
    {
        if(oCase == null)
        {
            throw new IllegalArgumentException("Cannot add null case to TeachingCollection");
        }
        if(StringCheck.isStringBlank(oCase.getCaseId()))
        {
            throw new IllegalArgumentException("Cannot add case with blank CaseId to TeachingCollection");
        }
        
        // Containment uses TeachingCase.equals, and removing then re-adding moves an existing case
        // to the end, so the list never holds a duplicate added through this method.
        if(mCases.contains(oCase))
        {
            mCases.remove(oCase);
        }

        mCases.add(oCase);
    }

    /**
     * Removes a TeachingCase from the contents of this object.
     *
     * @param oCase the case to remove
     * @see com.syrobex.datamodels.teachingfile.TeachingCase
     */
    public void removeCase(final TeachingCase oCase)
    {
        if(oCase != null)
        {
            mCases.remove(oCase);
        }
    }

    /**
     * Removes a group of TeachingCases from the set of Cases contained in this object.
     *
     * @param aCasesToRemove the list of cases to remove; contains a list of TeachingCases
     * @return true if any removals were made
     * @see com.syrobex.datamodels.teachingfile.TeachingCase
     */
    public boolean removeCases(final Collection aCasesToRemove)
    {
        // Every element equal to any member of aCasesToRemove is removed, not only the first
        // match.
        return mCases.removeAll(aCasesToRemove);
    }
    
    public String getDescription()
    {
        return mDescription;
    }
    
    public void setDescription(final String description)
    {
        mDescription = StringStrip.trim(description);
    }
    
    public AccessLevel getAccessLevel()
    {
        return mAccessLevel;
    }

    public void setAccessLevel(final AccessLevel oAccessLevel)
    {
        mAccessLevel = oAccessLevel;
    }

    public String getLastModifiedBy()
    {
        return mLastModifiedBy;
    }

    public void setLastModifiedBy(final String sLastModifiedBy)
    {
        mLastModifiedBy = StringStrip.trim(sLastModifiedBy);
    }

    public Date getLastModifiedOn()
    {
        // A defensive copy is returned so callers cannot change the stored timestamp.
        return new Date(mLastModifiedOn.getTime());
    }

    public void setLastModifiedOn(final Date oLastModifiedOn)
    {
        if(oLastModifiedOn == null)
        {
            throw new NullPointerException("lastModifiedOn date cannot be null");
        }
        // The Date is cloned so later changes to the caller's Date do not alter this object.
        mLastModifiedOn = (Date)oLastModifiedOn.clone();
    }

    public String getCreatedBy()
    {
        return mCreatedBy;
    }

    public void setCreatedBy(final String sCreatedBy)
    {
        mCreatedBy = StringStrip.trim(sCreatedBy);
    }

    public Date getCreatedOn()
    {
        return new Date(mCreatedOn.getTime());
    }

    public void setCreatedOn(final Date oCreatedOn)
    {
        if(oCreatedOn == null)
        {
            throw new NullPointerException("createdOn date cannot be null");
        }
        mCreatedOn = new Date(oCreatedOn.getTime());
    }
    
    /**
     * @see com.syrobex.datamodels.AbstractDataModel#getProperties()
     */
    public Collection getProperties()
    {
        return TeachingCollectionProperty.getAllProperties();
    }
        
    /**
     * Returns whether this collection is considered to be equal to the specified object.
     * 
     * NOTE: Collections are equal if their collection ID's are the same.
     */
    public boolean equals(final Object oObj)
    {
        // instanceof is already false for null, so the null check below never changes the result.
        if (!(oObj instanceof TeachingCollection))
        {
            return false;
        }
        if (oObj == null)
        {
            return false;
        }
        final TeachingCollection oColl = (TeachingCollection)oObj;
        
        // Equality and hashCode depend only on the trimmed collection ID, so two collections with
        // different contents but the same ID are equal. Changing the ID while the object sits in a
        // hash-based collection makes it unreachable there.
        return mCollectionId.equals(oColl.mCollectionId);
    }
    

    public int hashCode()
    {
        return mCollectionId.hashCode();
    }

    public static String generateTemporaryId(final int nRandomSeed)
    {
        // For example, seed 42 gives "COLL-temp_42", and a negative seed gives a "-" after the
        // prefix. Equal seeds give equal IDs, so such collections compare equal.
        return TEMPORARY_ID_PREFIX + nRandomSeed; 
    }

    /**
     * Returns whether this object's ID is a temporary one.
     * 
     * @return true if the ID is temporary, false otherwise.
     */
    public boolean hasTemporaryId()
    {
        return mCollectionId.startsWith(TEMPORARY_ID_PREFIX);
    }

    /**
     * Sets a temporary Id generated from the passed in random seed.
     */
    public void setTemporaryId(final int nRandomSeed)
    {
        setCollectionId(generateTemporaryId(nRandomSeed));
    }

    public static List getAllCases(final Collection aColls)
    {
        // LinkedHashSet drops cases that appear in several collections, judged by
        // TeachingCase.equals, while keeping first-seen order.
        final Set aUniqueCases = new LinkedHashSet();

        for(final Iterator aIt = aColls.iterator(); aIt.hasNext();)
        {
            final TeachingCollection oNextColl = (TeachingCollection) aIt.next();
            for(final Iterator aJ = oNextColl.getCases().iterator(); aJ.hasNext();)
            {
                aUniqueCases.add(aJ.next());
            }
        }

        return new ArrayList(aUniqueCases);
    }

    // Accessible methods
    public boolean isModifiableBy(final String sUserName)
    {
        // A PUBLIC collection is modifiable by anyone; otherwise only the exact, case-sensitive
        // creator name matches. A null user name only passes through the PUBLIC branch.
        return mAccessLevel == AccessLevel.PUBLIC || getCreatedBy().equals(sUserName);
    }

    public String getId()
    {
        return mCollectionId;
    }
}
