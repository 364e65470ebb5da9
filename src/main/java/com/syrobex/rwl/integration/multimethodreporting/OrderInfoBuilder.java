/*
 * Collects order details through chained setters, each storing one value and returning this
 * builder, and turns them into an OrderInfo with build. Fields that are never set stay null,
 * except the two lists, which start empty. This means a build with no setters called still passes
 * non-null accession numbers and study descriptions. build may be called repeatedly, and each call
 * passes the current values to a new OrderInfo.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import DataStructures.CollectionUtilities;

import com.syrobex.rwl.integration.multimethodreporting.OrderInfo.DictationType;
import com.syrobex.rwl.util.extractors.PatientHistoryUtilities.PatientHistory;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * <p>Builder for {@link OrderInfo}.</p>
 */
public class OrderInfoBuilder {
    private Date            mDob;
    private Date            mStudyDate;
    private DictationType   mDictationType;
    private List            mAccessionNumbers;
    private String          mPatientId;
    private String          mSexAgeString;
    private String          mOrganization;
    private MultiMethodDraftData mDraftData;
    private PatientHistory  mPatientHistory;
    private PersonName      mPatientName;
    private PersonName      mReferringPhysician;
    private PersonName      mDictatingRadiologist;
    private List            mStudyDescriptions;

    /**
     * The empty defaults matter because the OrderInfo constructor hands the accession numbers to
     * ImmutableList.copyOf, which throws NullPointerException on null.
     */
    public OrderInfoBuilder() {
        mStudyDescriptions = Collections.emptyList();
        mAccessionNumbers  = Collections.emptyList();
    }

    public OrderInfoBuilder setReferringPhysician( final PersonName referringPhysician ) {
        mReferringPhysician = referringPhysician;
        return this;
    }

    public OrderInfoBuilder setDraftData( final MultiMethodDraftData draftData ) {
        mDraftData = draftData;
        return this;
    }

    public OrderInfoBuilder setStudyDate( final Date studyDate ) {
        mStudyDate = studyDate;
        return this;
    }

    public OrderInfoBuilder setDictatingRadiologist( final PersonName dictatingRadiologist ) {
        mDictatingRadiologist = dictatingRadiologist;
        return this;
    }

    public OrderInfoBuilder setPatientName( final PersonName patientName ) {
        mPatientName = patientName;
        return this;
    }

    /**
     * Keeps the caller's list by reference, and the copy is made only in OrderInfo's constructor
     * at build time. Changes the caller makes to the list before build are therefore included, and
     * passing null makes build throw.
     */
    public OrderInfoBuilder setAccessionNumbers( final List accessionNumbers ) {
        mAccessionNumbers = accessionNumbers;
        return this;
    }

    public OrderInfoBuilder setPatientId( final String patientId ) {
        mPatientId = patientId;
        return this;
    }

    /**
     * Stores into mSexAgeString, which OrderInfo later returns from getSexAgeString.
     */
    public OrderInfoBuilder setAgeSexString( final String sexAgeString ) {
        mSexAgeString = sexAgeString;
        return this;
    }

    public OrderInfoBuilder setDob( final Date dob ) {
        mDob = dob;
        return this;
    }

    /**
     * Unlike the other setters, this one converts its argument when it is set, through
     * CollectionUtilities.finalList, and it accepts any Collection rather than only a List.
     */
    public OrderInfoBuilder setStudyDescriptions( final Collection studyDescriptions ) {
        mStudyDescriptions = CollectionUtilities.finalList( studyDescriptions );
        return this;
    }

    public OrderInfoBuilder setPatientHistory( final PatientHistory patientHistory ) {
        mPatientHistory = patientHistory;
        return this;
    }

    public OrderInfoBuilder setDictationType( final DictationType dictationType ) {
        mDictationType = dictationType;
        return this;
    }

    public OrderInfoBuilder setOrganization( final String organization ) {
        mOrganization = organization;
        return this;
    }

    /**
     * The argument order must match the OrderInfo constructor's parameter order. Several adjacent
     * parameters share a type (PersonName, Date), so a swap would still compile but would mix up
     * the values.
     */
    public OrderInfo build() {
        return new OrderInfo( mAccessionNumbers, mPatientId, mPatientName, mSexAgeString, mReferringPhysician,
                              mDictatingRadiologist, mDob, mStudyDate, mStudyDescriptions, mPatientHistory,
                              mDictationType, mOrganization, mDraftData );
    }
}
