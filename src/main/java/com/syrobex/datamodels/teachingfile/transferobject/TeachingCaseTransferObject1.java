/*
 * Holds each field of a TeachingCase as a plain value, with the access level kept as its name
 * string, so a case can be copied out through the constructor and rebuilt with readResolve. The
 * constructor reads each getter into the matching field, and readResolve builds a fresh
 * TeachingCase and pushes each field back through the matching setter. Before either runs, the
 * fields hold defaults: empty strings, shared empty lists, epoch dates, public access, and a null
 * patient id and study date.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TeachingCaseTransferObject1
{
    private String mCaseId = "";
    private String mDescription = "";
    /**
     * Collections.EMPTY_LIST is a shared immutable list, so this default stays empty until the
     * constructor replaces it with the case's own list.
     */
    private List mAcrCodes = Collections.EMPTY_LIST;
    private String mBodyPart = "";
    private String mPathology = "";
    private String mClinicalHistory = "";
    private String mTeachingClinicalHistory = "";
    private String mClinicalImpression = "";
    private String mReasonForStudy = "";
    private List mKeywords = Collections.EMPTY_LIST;
    private String mNotes = "";
    /**
     * Kept as a name rather than an AccessLevel; readResolve turns it back with
     * AccessLevel.fromName.
     */
    private String mAccessLevel = AccessLevel.PUBLIC.getName();
    private String mLastModifiedBy = "";
    private Date mLastModifiedOn = new Date(0);
    private String mCreatedBy = "";
    private Date mCreatedOn = new Date(0);

    private List mSeriesUids = Collections.EMPTY_LIST;
    /**
     * Unlike the string fields, these two default to null, and readResolve hands that null
     * straight to setPatientId and setStudyDate.
     */
    private String mPatientId = null;
    private Date mStudyDate = null;
    private String mDiagnosis = "";
    
    /**
     * Constructs a new transfer object with default values.
     */
    public TeachingCaseTransferObject1()
    {
    }
    
    /**
     * Constructs a new transfer object with the values found in <code>oCase</code>.
     *
     * NOTE: the values are shallow copied; lists are shared with <code>oCase</code>.
     *           
     * @param oCase the instance to copy from; cannot be null
     */
    public TeachingCaseTransferObject1(final TeachingCase oCase)
    {
        mCaseId                 = oCase.getCaseId();
        mDescription            = oCase.getDescription();
        mAcrCodes               = oCase.getAcrCodes();
        // The body part field carries the case's anatomy value, and readResolve writes it back
        // with setAnatomy.
        mBodyPart               = oCase.getAnatomy();
        mPathology              = oCase.getPathology();
        mClinicalHistory        = oCase.getClinicalHistory();
        mTeachingClinicalHistory= oCase.getTeachingClinicalHistory();
        mClinicalImpression     = oCase.getClinicalImpression();
        mReasonForStudy         = oCase.getReasonForStudy();
        mKeywords               = oCase.getKeywords();
        mNotes                  = oCase.getNotes();
        // getAccessLevel() must return a non-null level here, or reading its name throws a
        // NullPointerException.
        mAccessLevel            = oCase.getAccessLevel().getName();
        mLastModifiedBy         = oCase.getLastModifiedBy();
        mLastModifiedOn         = oCase.getLastModifiedOn();
        mCreatedBy              = oCase.getCreatedBy();
        mCreatedOn              = oCase.getCreatedOn();
        mSeriesUids             = oCase.getSeriesUids();
        mPatientId              = oCase.getPatientId();
        mStudyDate              = oCase.getStudyDate();
        mDiagnosis              = oCase.getDiagnosis();
    }

    /**
     * Rebuilds a TeachingCase from the values held in this transfer object.
     */
    public TeachingCase readResolve()
    {
        // Each call builds a new case; its own defaults are overwritten one setter at a time from
        // the fields below.
        TeachingCase oCase = new TeachingCase();
        oCase.setCaseId(mCaseId);
        oCase.setDescription(mDescription);
        oCase.setAcrCodes(mAcrCodes);
        oCase.setAnatomy(mBodyPart);
        oCase.setPathology(mPathology);
        oCase.setClinicalHistory(mClinicalHistory);
        oCase.setTeachingClinicalHistory(mTeachingClinicalHistory);
        oCase.setClinicalImpression(mClinicalImpression);
        oCase.setReasonForStudy(mReasonForStudy);
        oCase.setKeywords(mKeywords);
        oCase.setNotes(mNotes);
        // Reverses the name conversion made in the constructor.
        oCase.setAccessLevel(AccessLevel.fromName(mAccessLevel));
        oCase.setLastModifiedBy(mLastModifiedBy);
        oCase.setLastModifiedOn(mLastModifiedOn);
        oCase.setCreatedBy(mCreatedBy);
        oCase.setCreatedOn(mCreatedOn);
        oCase.setSeriesUids(mSeriesUids);
        oCase.setPatientId(mPatientId);
        oCase.setStudyDate(mStudyDate);
        oCase.setDiagnosis(mDiagnosis);
        
        return oCase;
    }
}
