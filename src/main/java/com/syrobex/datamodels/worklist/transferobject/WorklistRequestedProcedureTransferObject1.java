/*
 * Converts a requested procedure, a property-keyed domain object, into a plain object with one
 * typed field per property, and back again. The converting constructor reads twenty properties
 * through getProperty, casting each one to its field's type. It also takes the scheduled steps
 * from getScheduledProcedureSteps and copies the four collection values into new ArrayLists.
 * readResolve creates an empty procedure and writes each field back under its key.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * A transfer form of {@link WorklistRequestedProcedure}; {@link #readResolve()} rebuilds the domain object.
 */
public class WorklistRequestedProcedureTransferObject1 {
    private String mRequestedProcedureId;
    private Integer mRemoteImageCount;
    private String mLockState;
    private WorklistUser mLockOwner;
    private String mComputedProcedureStatus;
    /**
     * These are raw Collection fields, so element types are not checked here, and whatever the
     * source collection held is carried over.
     */
    private Collection mAudioInfoList;
    private Collection mScheduledProcedureStepList;
    private WorklistPersonName mReportingDoctor;
    private String mReportingDoctorId;
    private Date mDictationDate;
    private String mRelevantClinicalInformation;
    private String mStudyDescription;
    private String mReasonForStudy;
    private Collection mSpecialtyList;
    private String mDicomModalityWorklistBin = null;
    private String mNormalizedProcedureCode;
    private String mNormalizedProcedureDescription;
    private String mNormalizedModality;
    private Collection mProcedureBodyPartList;
    private String mDetails;
    private String mProcedureReadingGroup;


    /**
     * Leaves every field null, so readResolve on an object built this way yields a procedure with
     * all twenty-one properties set to null.
     */
    public WorklistRequestedProcedureTransferObject1() {}

    /**
     * Each cast assumes the property holds exactly that type or null. For example, a
     * RemoteImageCount stored as a Long would throw ClassCastException here.
     */
    public WorklistRequestedProcedureTransferObject1(WorklistRequestedProcedure proc) {
        mRequestedProcedureId =
            (String)proc.getProperty(WorklistRequestedProcedure.RequestedProcedureId);
        mRemoteImageCount =
            (Integer)proc.getProperty(WorklistRequestedProcedure.RemoteImageCount);
        mLockState =
            (String)proc.getProperty(WorklistRequestedProcedure.LockState);
        mLockOwner =
            (WorklistUser)proc.getProperty(WorklistRequestedProcedure.LockOwner);
        mComputedProcedureStatus =
            (String)proc.getProperty(WorklistRequestedProcedure.ComputedProcedureStatus);
        // new ArrayList throws NullPointerException on a null collection, so AudioInfoList,
        // SpecialtyList, ProcedureBodyPartList and the scheduled steps must all be non-null. The
        // copy is shallow, so the elements themselves are shared with the source.
        mAudioInfoList =
            new ArrayList((Collection) proc.getProperty(WorklistRequestedProcedure.AudioInfoList));
        // The steps come from getScheduledProcedureSteps rather than from a getProperty key, but
        // readResolve writes them back under the ScheduledProcedureStepList key.
        mScheduledProcedureStepList =
            new ArrayList(proc.getScheduledProcedureSteps());
        mReportingDoctor =
            (WorklistPersonName)proc.getProperty(WorklistRequestedProcedure.ReportingDoctor);
        mReportingDoctorId =
            (String)proc.getProperty(WorklistRequestedProcedure.ReportingDoctorId);
        mDictationDate =
            (Date)proc.getProperty(WorklistRequestedProcedure.DictationDate);
        mRelevantClinicalInformation =
            (String)proc.getProperty(WorklistRequestedProcedure.RelevantClinicalInformation);
        mStudyDescription =
            (String)proc.getProperty(WorklistRequestedProcedure.StudyDescription);
        mReasonForStudy =
            (String)proc.getProperty(WorklistRequestedProcedure.ReasonForStudy);
        mSpecialtyList =
            new ArrayList((Collection) proc.getProperty(WorklistRequestedProcedure.SpecialtyList));
        mDicomModalityWorklistBin =
            (String)proc.getProperty(WorklistRequestedProcedure.DicomModalityWorklistBin);
        mNormalizedProcedureCode =
            (String)proc.getProperty(WorklistRequestedProcedure.NormalizedProcedureCode);
        mNormalizedProcedureDescription =
            (String)proc.getProperty(WorklistRequestedProcedure.NormalizedProcedureDescription);
        mNormalizedModality =
            (String)proc.getProperty(WorklistRequestedProcedure.NormalizedModality);
        mProcedureBodyPartList =
            new ArrayList((Collection) proc.getProperty(WorklistRequestedProcedure.ProcedureBodyPartList));
        mDetails =
            (String)proc.getProperty(WorklistRequestedProcedure.Details);
        mProcedureReadingGroup =
            (String)proc.getProperty(WorklistRequestedProcedure.ProcedureReadingGroup);
    }


    /**
     * Builds a new procedure on every call and sets all twenty-one properties in field order,
     * nulls included. The four collection fields go to setProperty as they are, without being
     * copied again here.
     */
    public WorklistRequestedProcedure readResolve() {
        WorklistRequestedProcedure proc = new WorklistRequestedProcedure();
        proc.setProperty(WorklistRequestedProcedure.RequestedProcedureId,
                         mRequestedProcedureId);
        proc.setProperty(WorklistRequestedProcedure.RemoteImageCount,
                         mRemoteImageCount);
        proc.setProperty(WorklistRequestedProcedure.LockState,
                         mLockState);
        proc.setProperty(WorklistRequestedProcedure.LockOwner,
                         mLockOwner);
        proc.setProperty(WorklistRequestedProcedure.ComputedProcedureStatus,
                         mComputedProcedureStatus);
        proc.setProperty(WorklistRequestedProcedure.AudioInfoList,
                         mAudioInfoList);
        proc.setProperty(WorklistRequestedProcedure.ScheduledProcedureStepList,
                         mScheduledProcedureStepList);
        proc.setProperty(WorklistRequestedProcedure.ReportingDoctor,
                         mReportingDoctor);
        proc.setProperty(WorklistRequestedProcedure.ReportingDoctorId,
                         mReportingDoctorId);
        proc.setProperty(WorklistRequestedProcedure.DictationDate,
                         mDictationDate);
        proc.setProperty(WorklistRequestedProcedure.RelevantClinicalInformation,
                         mRelevantClinicalInformation);
        proc.setProperty(WorklistRequestedProcedure.StudyDescription,
                         mStudyDescription);
        proc.setProperty(WorklistRequestedProcedure.ReasonForStudy,
                         mReasonForStudy);
        proc.setProperty(WorklistRequestedProcedure.SpecialtyList,
                         mSpecialtyList);
        proc.setProperty(WorklistRequestedProcedure.DicomModalityWorklistBin,
                         mDicomModalityWorklistBin);
        proc.setProperty(WorklistRequestedProcedure.NormalizedProcedureCode,
                         mNormalizedProcedureCode);
        proc.setProperty(WorklistRequestedProcedure.NormalizedProcedureDescription,
                         mNormalizedProcedureDescription);
        proc.setProperty(WorklistRequestedProcedure.NormalizedModality,
                         mNormalizedModality);
        proc.setProperty(WorklistRequestedProcedure.ProcedureBodyPartList,
                         mProcedureBodyPartList);
        proc.setProperty(WorklistRequestedProcedure.Details,
                         mDetails);
        proc.setProperty(WorklistRequestedProcedure.ProcedureReadingGroup,
                         mProcedureReadingGroup);
        return proc;
    }
}
