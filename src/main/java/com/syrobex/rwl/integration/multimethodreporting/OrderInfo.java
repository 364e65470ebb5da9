/*
 * Carries the details of one order (accession numbers, patient identity and names, birth and study
 * dates, study descriptions, patient history, dictation type, organization and optional draft
 * data) as a Serializable value object. Every field is final and set once in the constructor,
 * which OrderInfoBuilder.build calls with whatever the builder has collected. The getters return
 * the stored references as they are, so the mutable java.util.Date objects stay shared with
 * whoever supplied them.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.rwl.util.extractors.PatientHistoryUtilities.PatientHistory;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class OrderInfo implements Serializable {
    public enum DictationType {
        DICTATION,
        AUDIO_ADDENDUM_ONLY,
        ADDENDUM,
        READ_ONLY;
    }

    private final Date            mDob;
    private final Date            mStudyDate;
    private final DictationType   mDictationType;
    private final List            mStudyDescriptions;
    /**
     * Null when the order has no draft, which is exactly what hasDraftData tests.
     */
    private final MultiMethodDraftData mDraftData;
    private final PatientHistory  mPatientHistory;
    private final PersonName      mPatientName;
    private final PersonName      mReferringPhysician;
    private final PersonName      mDictatingRadiologist;
    /**
     * Always a Guava ImmutableList after construction, so callers of getAccessionNumbers cannot
     * change it.
     */
    private final List            mAccessionNumbers;
    private final String          mPatientId;
    private final String          mOrganization;
    private final String          mSexAgeString;

    public OrderInfo( final List accessionNumbers, final String patientId, final PersonName patientName, final String sexAgeString,
                      final PersonName referringPhysician, final PersonName dictatingRadiologist, final Date dob,
                      final Date studyDate, final List studyDescriptions, final PatientHistory patientHistory,
                      final DictationType dictationType, final String organization, final MultiMethodDraftData draftData ) {
        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list are not
        // seen here. It throws NullPointerException if the list or any of its elements is null.
        mAccessionNumbers     = ImmutableList.copyOf( accessionNumbers );
        mPatientId            = patientId;
        mPatientName          = patientName;
        mSexAgeString         = sexAgeString;
        mDob                  = dob;
        mStudyDate            = studyDate;
        mPatientHistory       = patientHistory;
        mStudyDescriptions    = CollectionUtilities.finalList( studyDescriptions );
        mDictationType        = dictationType;
        mDraftData            = draftData;
        mReferringPhysician   = referringPhysician;
        mDictatingRadiologist = dictatingRadiologist;
        mOrganization         = organization;
    }

    public List getAccessionNumbers() {
        return mAccessionNumbers;
    }

    public String getPatientId() {
        return mPatientId;
    }

    public List getStudyDescriptions() {
        return mStudyDescriptions;
    }

    public PersonName getPatientName() {
        return mPatientName;
    }

    public String getSexAgeString() {
        return mSexAgeString;
    }

    public Date getDob() {
        return mDob;
    }

    public Date getStudyDate() {
        return mStudyDate;
    }

    public DictationType getDictationType() {
        return mDictationType;
    }

    public PersonName getReferringPhysician() {
        return mReferringPhysician;
    }

    public MultiMethodDraftData getDraftData() {
        return mDraftData;
    }

    public boolean hasDraftData() {
        return (null != mDraftData);
    }

    /**
     * Returns mPatientHistory under the clinical-history name. OrderInfoBuilder fills it through
     * setPatientHistory.
     */
    public PatientHistory getClinicalHistory() {
        return mPatientHistory;
    }

    public PersonName getDictatingRadiologist() {
        return mDictatingRadiologist;
    }

    public String getOrganization() {
        return mOrganization;
    }

    /**
     * Includes only the accession numbers, patient id, study descriptions and dictation type.
     * Names, dates, history and draft data are left out of log output.
     */
    public String toString() {
        return "[ Accession Numbers: " + mAccessionNumbers + " Patient Id: " + mPatientId + " | " +

               "Study Descriptions: " + mStudyDescriptions + "DictationType: " + mDictationType;
    }

}
