/*
 * Copies fifteen scalar order properties and the requested procedure collection out of a
 * TranscriptionistOrderMetadata into typed fields, and readResolve writes them back into a fresh
 * metadata object. Each scalar field maps to one property key: it is read through getProperty and
 * written through setProperty with that same key. The procedure list is the exception: it is read
 * via getRequestedProcedures and written under RequestedProcedureList. Reading and writing follow
 * the same field order.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.util.Collection;
import java.util.Date;

public class TranscriptionistOrderMetadataTransferObject1 {

    private String mAccessionNumber;
    private String mFillerOrderNumber;
    private String mPlacerOrderNumber;
    private String mVisitNumber;
    private String mEnteringOrganization;
    private String mNormalizedPriority;
    private String mOrganizationCode;
    /**
     * The birth date is kept both as a Date and, in the next field, as its literal string. The two
     * are copied independently, and neither is derived from the other here.
     */
    private Date mPatientDateOfBirth;
    private String mPatientDateOfBirthLiteral;
    private String mPatientId;
    private WorklistPersonName mPatientName;
    private String mPatientSex;
    private WorklistPersonName mReferringDoctor;
    private String mReferringDoctorId;
    private String mSiteCode;
    /**
     * A raw collection of requested procedures whose element type is not fixed here, so
     * readResolve hands back whatever elements were captured, unconverted.
     */
    private Collection mProcedureList;

    public TranscriptionistOrderMetadataTransferObject1() {
    }

    public TranscriptionistOrderMetadataTransferObject1(TranscriptionistOrderMetadata transcriptionistOrderMetadata) {
        // Each cast throws ClassCastException when the property holds a value of another type. A
        // null value passes any cast and is stored as null.
        mAccessionNumber = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.AccessionNumber);
        mFillerOrderNumber = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.FillerOrderNumber);
        mPlacerOrderNumber = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.PlacerOrderNumber);
        mVisitNumber = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.VisitNumber);
        mEnteringOrganization = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.EnteringOrganization);
        mNormalizedPriority = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.NormalizedPriority);
        mOrganizationCode = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.OrganizationCode);
        mPatientDateOfBirth = (Date) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.PatientDateOfBirth);
        mPatientDateOfBirthLiteral = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.PatientDateOfBirthLiteral);
        mPatientId = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.PatientId);
        mPatientName = (WorklistPersonName) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.PatientName);
        mPatientSex = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.PatientSex);
        mReferringDoctor = (WorklistPersonName) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.ReferringDoctor);
        mReferringDoctorId = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.ReferringDoctorId);
        mSiteCode = (String) transcriptionistOrderMetadata.getProperty(TranscriptionistOrderMetadata.SiteCode);
        // Lists.newArrayList copies the elements into a new ArrayList, so later adds or removes on
        // the metadata's own collection don't change this snapshot. Guava throws
        // NullPointerException if the source is null.
        mProcedureList = Lists.newArrayList(transcriptionistOrderMetadata.getRequestedProcedures());
    }

    public TranscriptionistOrderMetadata readResolve() {
        // Every captured value is set on the new object, nulls included, rather than skipped when
        // empty. The audio info holder, by contrast, omits its missing date.
        TranscriptionistOrderMetadata metadata = new TranscriptionistOrderMetadata();
        metadata.setProperty(TranscriptionistOrderMetadata.AccessionNumber, mAccessionNumber);
        metadata.setProperty(TranscriptionistOrderMetadata.FillerOrderNumber, mFillerOrderNumber);
        metadata.setProperty(TranscriptionistOrderMetadata.PlacerOrderNumber, mPlacerOrderNumber);
        metadata.setProperty(TranscriptionistOrderMetadata.VisitNumber, mVisitNumber);
        metadata.setProperty(TranscriptionistOrderMetadata.EnteringOrganization, mEnteringOrganization);
        metadata.setProperty(TranscriptionistOrderMetadata.NormalizedPriority, mNormalizedPriority);
        metadata.setProperty(TranscriptionistOrderMetadata.OrganizationCode, mOrganizationCode);
        metadata.setProperty(TranscriptionistOrderMetadata.PatientDateOfBirth, mPatientDateOfBirth);
        metadata.setProperty(TranscriptionistOrderMetadata.PatientDateOfBirthLiteral, mPatientDateOfBirthLiteral);
        metadata.setProperty(TranscriptionistOrderMetadata.PatientId, mPatientId);
        metadata.setProperty(TranscriptionistOrderMetadata.PatientName, mPatientName);
        metadata.setProperty(TranscriptionistOrderMetadata.PatientSex, mPatientSex);
        metadata.setProperty(TranscriptionistOrderMetadata.ReferringDoctor, mReferringDoctor);
        metadata.setProperty(TranscriptionistOrderMetadata.ReferringDoctorId, mReferringDoctorId);
        metadata.setProperty(TranscriptionistOrderMetadata.SiteCode, mSiteCode);
        // The list goes in under RequestedProcedureList, while the constructor read it through
        // getRequestedProcedures. Both must refer to the same data for a round trip to keep the
        // procedures.
        metadata.setProperty(TranscriptionistOrderMetadata.RequestedProcedureList, mProcedureList);
        return metadata;
    }

}
