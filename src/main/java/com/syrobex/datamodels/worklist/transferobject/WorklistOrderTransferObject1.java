/*
 * Snapshots a WorklistOrder into fields, including its patient, report, requested procedures,
 * impressions, reading groups, body parts and specialties. readResolve rebuilds a new
 * WorklistOrder by setting one property per field. Single values are kept by reference. The five
 * collections are copied into new ArrayLists, so adding to or removing from the source collections
 * later does not change the snapshot, though the elements themselves are shared. Every property is
 * written back, null included. The accession number and its postfix are read through getters and
 * restored through the AccessionNumber and AccessionNumberPostFix properties.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class WorklistOrderTransferObject1 {

    private String mAccessionNumber;

    private String mOrganizationCode;

    private String mEnteringOrganization;

    private WorklistPersonName mReferringDoctor;

    private String mReferringDoctorId;

    private String mFillerOrderNumber;

    private String mVisitNumber;

    private String mComputedOrderStatus;

    private WorklistPatient mPatient;

    @SuppressWarnings("rawtypes")
    private Collection mRequestedProcedureList;

    private WorklistReport mReport;

    @SuppressWarnings("rawtypes")
    private Collection mImpressionList;

    private Date mPreliminaryDueInDate;

    @SuppressWarnings("rawtypes")
    private Collection mReadingGroups;

    private String mSiteCode;

    private String mReferringDoctorPhoneNumber;

    @SuppressWarnings("rawtypes")
    private Collection mBodyPartList;

    @SuppressWarnings("rawtypes")
    private Collection mSpecialtyList;

    private String mNormalizedPriority;

    private String mAccessionNumberPostFix;

    public WorklistOrderTransferObject1() {}

    @SuppressWarnings("unchecked")
    public WorklistOrderTransferObject1(WorklistOrder worklistOrder) {
        mAccessionNumber = worklistOrder.getAccessionNumber();

        mOrganizationCode = (String) worklistOrder.getProperty(WorklistOrder.OrganizationCode);
        mEnteringOrganization = (String) worklistOrder.getProperty(WorklistOrder.EnteringOrganization);
        mReferringDoctor = (WorklistPersonName) worklistOrder.getProperty(WorklistOrder.ReferringDoctor);
        mReferringDoctorId = (String) worklistOrder.getProperty(WorklistOrder.ReferringDoctorId);
        mFillerOrderNumber = (String) worklistOrder.getProperty(WorklistOrder.FillerOrderNumber);
        mVisitNumber = (String) worklistOrder.getProperty(WorklistOrder.VisitNumber);
        mComputedOrderStatus = (String) worklistOrder.getProperty(WorklistOrder.ComputedOrderStatus);
        // The patient is taken through getPatient and written back through the Patient property.
        mPatient = worklistOrder.getPatient();
        // getRequestedProcedures must not return null, since ArrayList's copy constructor throws
        // NullPointerException on null and aborts the whole capture.
        mRequestedProcedureList = new ArrayList<>(worklistOrder.getRequestedProcedures());
        mReport = (WorklistReport) worklistOrder.getProperty(WorklistOrder.Report);
        // The same precondition holds here and for the ReadingGroups, BodyPartList and
        // OrderSpecialtyList properties below: a missing list makes this constructor throw
        // NullPointerException rather than store null.
        mImpressionList = new ArrayList<>((Collection) worklistOrder.getProperty(WorklistOrder.ImpressionList));
        mPreliminaryDueInDate = (Date) worklistOrder.getProperty(WorklistOrder.PreliminaryDueInDate);
        mReadingGroups = new ArrayList<>((Collection) worklistOrder.getProperty(WorklistOrder.ReadingGroups));
        mSiteCode = (String) worklistOrder.getProperty(WorklistOrder.SiteCode);
        mReferringDoctorPhoneNumber = (String) worklistOrder.getProperty(WorklistOrder.ReferringDoctorPhoneNumber);
        mBodyPartList = new ArrayList<>((Collection) worklistOrder.getProperty(WorklistOrder.BodyPartList));
        // Read from the OrderSpecialtyList property, and readResolve writes it back to that same
        // property.
        mSpecialtyList = new ArrayList<>((Collection) worklistOrder.getProperty(WorklistOrder.OrderSpecialtyList));
        mNormalizedPriority = (String) worklistOrder.getProperty(WorklistOrder.NormalizedPriority);

        mAccessionNumberPostFix = worklistOrder.getAccessionNumberPostFix();
    }

    /**
     * Starts from a fresh WorklistOrder; after the empty constructor every field is null, so each
     * property is then set to null.
     */
    public WorklistOrder readResolve() {
        WorklistOrder worklistOrder = new WorklistOrder();
        // The value is read through getAccessionNumber and written through the AccessionNumber
        // property, so the getter must report what that property holds for the snapshot to
        // round-trip.
        worklistOrder.setProperty(WorklistOrder.AccessionNumber, mAccessionNumber);

        worklistOrder.setProperty(WorklistOrder.OrganizationCode, mOrganizationCode);
        worklistOrder.setProperty(WorklistOrder.EnteringOrganization, mEnteringOrganization);
        worklistOrder.setProperty(WorklistOrder.ReferringDoctor, mReferringDoctor);
        worklistOrder.setProperty(WorklistOrder.ReferringDoctorId, mReferringDoctorId);
        worklistOrder.setProperty(WorklistOrder.FillerOrderNumber, mFillerOrderNumber);
        worklistOrder.setProperty(WorklistOrder.VisitNumber, mVisitNumber);
        worklistOrder.setProperty(WorklistOrder.ComputedOrderStatus, mComputedOrderStatus);
        worklistOrder.setProperty(WorklistOrder.Patient, mPatient);
        // Passes the transfer object's own list, so the rebuilt order and this object refer to the
        // same ArrayList unless setProperty copies it.
        worklistOrder.setProperty(WorklistOrder.RequestedProcedureList, mRequestedProcedureList);
        worklistOrder.setProperty(WorklistOrder.Report, mReport);
        worklistOrder.setProperty(WorklistOrder.ImpressionList, mImpressionList);
        worklistOrder.setProperty(WorklistOrder.PreliminaryDueInDate, mPreliminaryDueInDate);
        worklistOrder.setProperty(WorklistOrder.ReadingGroups, mReadingGroups);
        worklistOrder.setProperty(WorklistOrder.SiteCode, mSiteCode);
        worklistOrder.setProperty(WorklistOrder.ReferringDoctorPhoneNumber, mReferringDoctorPhoneNumber);
        worklistOrder.setProperty(WorklistOrder.BodyPartList, mBodyPartList);
        worklistOrder.setProperty(WorklistOrder.OrderSpecialtyList, mSpecialtyList);
        worklistOrder.setProperty(WorklistOrder.NormalizedPriority, mNormalizedPriority);

        worklistOrder.setProperty(WorklistOrder.AccessionNumberPostFix, mAccessionNumberPostFix);
        return worklistOrder;
    }
}
