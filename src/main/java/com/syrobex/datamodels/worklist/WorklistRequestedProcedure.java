/*
 * Holds one requested procedure as a property map keyed by the RequestedProcedureProperty
 * constants, between an order and its scheduled steps. Two back-links let code walk the tree
 * upward. WorklistOrder sets mOrder when it receives a procedure list, and this class's
 * setProperty sets each step's mRequestedProcedure when it receives a step list. Until
 * WorklistOrder has stored a list holding this procedure, getOrder returns null.
 */
package com.syrobex.datamodels.worklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A procedure requested by a worklist order, with its scheduled procedure steps.
 */
public class WorklistRequestedProcedure extends MapDataModel {

    /**
     * The properties of a WorklistRequestedProcedure, registered by name.
     */
    public static class RequestedProcedureProperty extends NamedModelProperty {
        public RequestedProcedureProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    public static final RequestedProcedureProperty RequestedProcedureId = new RequestedProcedureProperty(String.class, "RequestedProcedureId", "Requested Procedure Id");
    public static final RequestedProcedureProperty RemoteImageCount = new RequestedProcedureProperty(Integer.class, "RemoteImageCount", "Remote Image Count");
    public static final RequestedProcedureProperty LockState = new RequestedProcedureProperty(String.class, "LockState", "Lock State");
    public static final RequestedProcedureProperty LockOwner = new RequestedProcedureProperty(WorklistUser.class, "LockOwner", "Lock Owner");
    public static final RequestedProcedureProperty ComputedProcedureStatus = new RequestedProcedureProperty(String.class, "ComputedProcedureStatus", "Computed Procedure Status");
    public static final RequestedProcedureProperty AudioInfoList = new RequestedProcedureProperty(List.class, "AudioInfoList", "Audio Info List");
    /**
     * Its elements must be WorklistScheduledProcedureStep objects, since setProperty casts each
     * one.
     */
    public static final RequestedProcedureProperty ScheduledProcedureStepList = new RequestedProcedureProperty(List.class, "ScheduledProcedureStepList", "Scheduled Procedure Step List");
    public static final RequestedProcedureProperty ReportingDoctor = new RequestedProcedureProperty(WorklistPersonName.class, "ReportingDoctor", "Reporting Doctor");
    public static final RequestedProcedureProperty ReportingDoctorId = new RequestedProcedureProperty(String.class, "ReportingDoctorId", "Reporting Doctor Id");
    public static final RequestedProcedureProperty DictationDate = new RequestedProcedureProperty(Date.class, "DictationDate", "Dictation Date");
    public static final RequestedProcedureProperty RelevantClinicalInformation = new RequestedProcedureProperty(String.class, "RelevantClinicalInformation", "Relevant Clinical Information");
    public static final RequestedProcedureProperty StudyDescription = new RequestedProcedureProperty(String.class, "StudyDescription", "Study Description");
    public static final RequestedProcedureProperty ReasonForStudy = new RequestedProcedureProperty(String.class, "ReasonForStudy", "Reason For Study");
    public static final RequestedProcedureProperty SpecialtyList = new RequestedProcedureProperty(List.class, "SpecialtyList", "Specialty List");
    public static final RequestedProcedureProperty DicomModalityWorklistBin = new RequestedProcedureProperty(String.class, "DicomModalityWorklistBin", "Dicom Modality Worklist Bin");
    public static final RequestedProcedureProperty NormalizedProcedureCode = new RequestedProcedureProperty(String.class, "NormalizedProcedureCode", "Normalized Procedure Code");
    public static final RequestedProcedureProperty NormalizedProcedureDescription = new RequestedProcedureProperty(String.class, "NormalizedProcedureDescription", "Normalized Procedure Description");
    public static final RequestedProcedureProperty NormalizedModality = new RequestedProcedureProperty(String.class, "NormalizedModality", "Normalized Modality");
    /**
     * Being a List, this value prints in logStudyClassifierAttributes through the list's toString,
     * such as "[Chest]".
     */
    public static final RequestedProcedureProperty ProcedureBodyPartList = new RequestedProcedureProperty(List.class, "ProcedureBodyPartList", "Procedure Body Part List");
    public static final RequestedProcedureProperty Details = new RequestedProcedureProperty(String.class, "Details", "Details");
    public static final RequestedProcedureProperty ProcedureReadingGroup = new RequestedProcedureProperty(String.class, "ProcedureReadingGroup", "Procedure Reading Group");

    /**
     * Lists the properties registered under RequestedProcedureProperty, which are the keys this
     * model offers.
     */
    public Collection getProperties() {
        return NamedModelProperty.getAll(RequestedProcedureProperty.class);
    }

    public String getRequestedProcedureId() {
        return (String) getProperty(RequestedProcedureId);
    }

    public List getScheduledProcedureSteps() {
        // Returns the stored List. Its steps point back to this procedure only if the list was set
        // through setProperty.
        return (List) getProperty(ScheduledProcedureStepList);
    }

    /**
     * The attributes that classify the study, as text for the log.
     */
    public String logStudyClassifierAttributes() {
        // Each value goes through string concatenation, so unset values print as null. Example:
        // with only the modality set to CT, the text reads "NormalizedProcedureCode=null,
        // NormalizedProcedureDescription=null, NormalizedModality=CT, ProcedureBodyPartList=null,
        // Details=null".
        return "NormalizedProcedureCode=" + getProperty(NormalizedProcedureCode)
                + ", NormalizedProcedureDescription=" + getProperty(NormalizedProcedureDescription)
                + ", NormalizedModality=" + getProperty(NormalizedModality)
                + ", ProcedureBodyPartList=" + getProperty(ProcedureBodyPartList)
                + ", Details=" + getProperty(Details);
    }

    /**
     * The order whose procedure list holds this procedure; that order sets it.
     */
    WorklistOrder mOrder;

    /**
     * Returns null until an order's setProperty has stored a list holding this procedure. If the
     * procedure is put into the lists of two orders, the later one wins.
     */
    public WorklistOrder getOrder() {
        return mOrder;
    }

    /**
     * Also makes this procedure the one of the steps of a new step list, so that a match on a step
     * finds the procedure's attributes (WorklistOperandLookup).
     */
    @Override
    public void setProperty(ModelProperty property, Object newValue) {
        // The value is stored before linking. A non-step element therefore throws
        // ClassCastException with the list already set and only the earlier steps linked.
        super.setProperty(property, newValue);
        // A null list skips linking, so steps from a list set earlier still point at this
        // procedure.
        if (property == ScheduledProcedureStepList && newValue != null) {
            // mRequestedProcedure has package access and no setter, so this loop and same-package
            // code are what set it.
            for (Object child : (List) newValue) {
                ((WorklistScheduledProcedureStep) child).mRequestedProcedure = this;
            }
        }
    }
}
