/*
 * Holds the editable fields of a teaching case and exposes them to the generic model layer through
 * the nested Property registry. Most text setters trim their input with StringStrip. The three
 * list fields are synchronized lists that are replaced wholesale under their own lock and handed
 * out as copies. Both audit dates are copied on the way in and on the way out. Identity rests only
 * on the case id, which may be a temporary placeholder. Static helpers collect case ids and series
 * UIDs across a collection of cases.
 */
package com.syrobex.datamodels.teachingfile;

import StringUtilities.StringStrip;

import com.syrobex.datamodels.AbstractDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeachingCase extends AbstractDataModel implements Accessible
{
	/**
	 * Marks the ids made by setTemporaryId and detected by hasTemporaryId.
	 */
	private static final String TEMPORARY_ID_PREFIX = "CASE-temp_";

	public static final String DATABASE_FIELD_SEPARATOR = " ";

	/**
	 * Text fields default to empty strings rather than null, so equals, hashCode and
	 * hasTemporaryId can call methods on mCaseId from the start.
	 */
	private String mCaseId = "";
	private String mDescription = "";
	/**
	 * Each list field is a synchronized list whose own lock the setters hold, so other
	 * synchronized callers never see a list half replaced.
	 */
	private List mAcrCodes =
		Collections.synchronizedList(new ArrayList());
	private String mAnatomy = "";
	private String mPathology = "";
	private String mClinicalHistory = "";
	private String mTeachingClinicalHistory = "";
	private String mClinicalImpression = "";
	private String mReasonForStudy = "";
	private List mKeywords =
		Collections.synchronizedList(new ArrayList());
	private String mNotes = "";
	private AccessLevel mAccessLevel = AccessLevel.PRIVATE;
	private String mLastModifiedBy = "";
	/**
	 * Both audit dates default to the time of construction and cannot be set to null, because
	 * their setters reject null.
	 */
	private Date mLastModifiedOn = new Date();
	private String mCreatedBy = "";
	private Date mCreatedOn = new Date();
	private List mSeriesUids =
		Collections.synchronizedList(new ArrayList());

	/**
	 * Patient id and study date default to null and are stored without trimming or copying.
	 */
	private String mPatientId = null;
    private String mDiagnosis = "";
    private Date mStudyDate = null;
	
	public List getAcrCodes()
	{
		// Copying a synchronized list goes through its synchronized toArray, so the snapshot is
		// consistent with a concurrent setAcrCodes. Changes to the returned list don't reach the
		// case.
		return new ArrayList(mAcrCodes);
	}
	
	public void setAcrCodes(Collection acrCodes)
	{
		// Clear and addAll run under the list's own mutex, so the swap is atomic to other
		// synchronized callers. A null argument throws NullPointerException after the clear, which
		// leaves the list empty.
		synchronized(mAcrCodes)
		{
		    mAcrCodes.clear();
		    mAcrCodes.addAll(acrCodes);
		}
	}
	
	public String getAnatomy()
	{
		return mAnatomy;
	}
	
	public void setAnatomy(String anatomy)
	{
		mAnatomy = StringStrip.trim(anatomy);
	}

    public String getPathology()
    {
        return mPathology;
    }
    
    public void setPathology(String pathology)
    {
        // Unlike most text setters, this one stores the value untrimmed, as setPatientId and
        // setDiagnosis also do.
        mPathology = pathology;
    }
    
	public String getCaseId()
	{
		return mCaseId;
	}
	
	public void setCaseId(String caseId)
	{
		mCaseId = StringStrip.trim(caseId);
	}

	public String getClinicalHistory()
	{
		return mClinicalHistory;
	}
	
	public void setClinicalHistory(String clinicalHistory)
	{
		mClinicalHistory = StringStrip.trim(clinicalHistory);
	}
	
	public String getClinicalImpression()
	{
		return mClinicalImpression;
	}
	
	public void setClinicalImpression(String clinicalImpression)
	{
		mClinicalImpression = StringStrip.trim(clinicalImpression);
	}

	public String getDescription()
	{
		return mDescription;
	}
	
	public void setDescription(String description)
	{
		mDescription = StringStrip.trim(description);
	}
	
	public List getKeywords()
	{
	    return new ArrayList(mKeywords);
	}
	
	public void setKeywords(Collection keywords)
	{
		synchronized(mKeywords)
		{
		    mKeywords.clear();
		    mKeywords.addAll(keywords);
		}
	}

	public AccessLevel getAccessLevel()
	{
		return mAccessLevel;
	}

	public void setAccessLevel(AccessLevel accessLevel)
	{
		mAccessLevel = accessLevel;
	}

	public String getLastModifiedBy()
	{
		return mLastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy)
	{
		mLastModifiedBy = StringStrip.trim(lastModifiedBy);
	}

	public Date getLastModifiedOn()
	{
		// Returns a copy so callers can't change the stored timestamp.
		return new Date(mLastModifiedOn.getTime());
	}

	public void setLastModifiedOn(Date lastModifiedOn)
	{
	    if (lastModifiedOn == null)
	    {
	        throw new NullPointerException("lastModifiedOn date cannot be null");
	    }
	    
		// Stores a clone, so later changes to the caller's Date don't affect the case.
		// setCreatedOn gets the same effect by building a new Date from the time value.
		mLastModifiedOn = (Date) lastModifiedOn.clone();
	}

	public String getCreatedBy()
	{
		return mCreatedBy;
	}

	public void setCreatedBy(String createdBy)
	{
		mCreatedBy = StringStrip.trim(createdBy);
	}

	public Date getCreatedOn()
	{
		return new Date(mCreatedOn.getTime());
	}

	public void setCreatedOn(Date createdOn)
	{
		if (createdOn == null)
	    {
	        throw new NullPointerException("createdOn date cannot be null");
	    }
		
		mCreatedOn = new Date(createdOn.getTime());
	}

	public String getNotes()
	{
		return mNotes;
	}

	public void setNotes(String notes)
	{
		mNotes = StringStrip.trim(notes);
	}

	public String getReasonForStudy()
	{
		return mReasonForStudy;
	}

	public void setReasonForStudy(String reasonForStudy)
	{
		mReasonForStudy = StringStrip.trim(reasonForStudy);
	}

	public String getTeachingClinicalHistory()
	{
		return mTeachingClinicalHistory;
	}

	public void setTeachingClinicalHistory(
		String teachingClinicalHistory)
	{
		mTeachingClinicalHistory =
			StringStrip.trim(teachingClinicalHistory);
	}

	public List getSeriesUids()
	{
	    return new ArrayList(mSeriesUids);
	}
	
	public void setSeriesUids(Collection seriesUids)
	{
		synchronized(mSeriesUids)
		{
		    mSeriesUids.clear();
		    mSeriesUids.addAll(seriesUids);
		}
	}
	
	public static List getCaseIds(Collection teachingCases)
	{
		List caseIds = new ArrayList();

		// Keeps the collection's iteration order and any duplicate ids. Every element must be a
		// TeachingCase, or the cast throws.
		for (Iterator iter = teachingCases.iterator(); iter.hasNext();)
		{
			TeachingCase card = (TeachingCase) iter.next();

			caseIds.add(card.getCaseId());
		}

		return caseIds;
	}
	
	public static Set getSeriesUidList(Collection teachingCases)
	{
	    // The HashSet drops UIDs that repeat across cases but gives no defined order.
	    // getAllSeriesUids keeps first-seen order instead.
	    Set seriesUids = new HashSet();

		for (Iterator iter = teachingCases.iterator(); iter.hasNext();)
		{
			TeachingCase card = (TeachingCase) iter.next();

			seriesUids.addAll(card.getSeriesUids());
		}

		return seriesUids;
	}

    public Collection getProperties()
    {
        // Every case returns the same shared, read-only collection of Property constants.
        return Property.getAllProperties();
    }

    public boolean equals(Object obj)
	{
		if (!(obj instanceof TeachingCase))
		{
			return false;
		}
		if (obj == null)
		{
			return false;
		}

		TeachingCase teachingcase = (TeachingCase) obj;

		// Equality rests only on the case id, so two cases with the same id but different content
		// compare equal. hashCode uses the same field to stay consistent with equals.
		return this.mCaseId.equals(teachingcase.mCaseId);
	}

	public int hashCode()
	{
		return this.mCaseId.hashCode();
	}

	public void setTemporaryId(int index)
	{
		// Goes through setCaseId, so equality and hashing follow the new id. For example, index 3
		// gives CASE-temp_3.
		setCaseId(TEMPORARY_ID_PREFIX + index);
	}

	public boolean hasTemporaryId()
	{
	    return this.mCaseId.startsWith(TEMPORARY_ID_PREFIX);
	}

    public static List getAllSeriesUids(Collection teachingCases)
    {
        // We want to weed out duplicate seriesUids, but maintain the list 
        // of uids, so use the Set to do the duplication removal, then convert it
        // back to a List afterwards.
        Set allUidsWithoutDuplicates = new LinkedHashSet();
        
        // Example: cases holding [a, b] and [b, c] give [a, b, c].
        for (Iterator iter = teachingCases.iterator(); iter.hasNext();)
        {
            TeachingCase teachingCase = (TeachingCase) iter.next();
            
            allUidsWithoutDuplicates.addAll(teachingCase.getSeriesUids());
        }
        
        return new ArrayList(allUidsWithoutDuplicates);
    }

    public boolean isModifiableBy(String username)
    {
        // Anyone may modify a PUBLIC case. Under READONLY or PRIVATE, only the user matching
        // createdBy may modify it, and a null username matches no one there.
        return (mAccessLevel == AccessLevel.PUBLIC) || getCreatedBy().equals(username); 
    }

    public String getId()
    {
        // Returns the same value as getCaseId.
        return mCaseId;
    }

    public String getPatientId()
    {
        return mPatientId;
    }

    public void setPatientId(String patientId)
    {
        mPatientId = patientId;
    }

    public Date getStudyDate()
    {
        return mStudyDate;
    }

    public void setStudyDate(Date studyDate)
    {
        mStudyDate = studyDate;
    }
    
    public String getDiagnosis()
    {
        return mDiagnosis;
    }
    
    /**
     * The parameter has the field's name, so the assignment needs this.
     */
    public void setDiagnosis(String mDiagnosis)
    {
        this.mDiagnosis = mDiagnosis;
    }

    /**
     * Registry of the case's properties, each with a value type, a name that mirrors the accessor
     * names, and a display name.
     */
    public static class Property extends ModelProperty
    {
        /**
         * This map must stay declared before the constants. Static fields initialise in text
         * order, so each constant's constructor needs the map to exist already. The LinkedHashMap
         * keeps declaration order for getAllProperties and the array.
         */
        private static Map mNameMap = new LinkedHashMap();
        public static final Property CaseId = new Property(String.class, "CaseId", "Case ID");
        public static final Property Description = new Property(String.class, "Description", "Description");
        public static final Property AcrCodes = new Property(List.class, "AcrCodes", "ACR Codes");
        public static final Property Anatomy = new Property(String.class, "Anatomy", "Anatomy");
        public static final Property Pathology = new Property(String.class, "Pathology", "Pathology");
        public static final Property ClinicalHistory = new Property(String.class, "ClinicalHistory", "Clinical History");
        public static final Property TeachingClinicalHistory = new Property(String.class, "TeachingClinicalHistory", "Teaching Clinical History");
        public static final Property ClinicalImpression = new Property(String.class, "ClinicalImpression", "Clinical Findings");
        public static final Property ReasonForStudy = new Property(String.class, "ReasonForStudy", "Reason For Study");
        public static final Property Keywords = new Property(List.class, "Keywords", "Keywords");
        public static final Property Notes = new Property(String.class, "Notes", "Notes");
        /**
         * This field's name hides the AccessLevel enum inside Property, so the class is written
         * fully qualified.
         */
        public static final Property AccessLevel = new Property(com.syrobex.datamodels.teachingfile.AccessLevel.class, "AccessLevel", "Access Level");
        public static final Property SeriesUids = new Property(List.class, "SeriesUids", "Series UIDs");
        public static final Property LastModifiedBy = new Property(String.class, "LastModifiedBy", "Last Modified By");
        public static final Property LastModifiedOn = new Property(Date.class, "LastModifiedOn", "Last Modified On");
        public static final Property CreatedBy = new Property(String.class, "CreatedBy", "Author");
        public static final Property CreatedOn = new Property(Date.class, "CreatedOn", "Created On");
        public static final Property PatientId = new Property(String.class, "PatientId", "Patient ID");
        public static final Property StudyDate = new Property(Date.class, "StudyDate", "Study Date");
        public static final Property Diagnosis = new Property(String.class, "Diagnosis", "Diagnosis");

        public Property(Class type, String name, String displayableName)
        {
            super(type, name, displayableName);
            // A later Property with a name already in the map replaces the earlier entry.
            mNameMap.put(name, this);
        }
        
        public static Property getInstance(String name)
        {
            // Returns null for a name that was never registered.
            return (Property)mNameMap.get(name);
        }
        
        public static Collection getAllProperties()
        {
            // Read-only view backed by the live map, so properties created later also appear in
            // it.
            return Collections.unmodifiableCollection(mNameMap.values());
        }
        
        public static Property[] getAllPropertiesAsArray()
        {
            return (Property[])mNameMap.values().toArray(new Property[mNameMap.size()]);
        }
    }
}
