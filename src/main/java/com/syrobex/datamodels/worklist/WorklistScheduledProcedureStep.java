/*
 * Holds one scheduled step as a property map keyed by the ScheduledProcedureStepProperty
 * constants, at the lowest level of the order tree. Its only link upward is mRequestedProcedure.
 * WorklistRequestedProcedure.setProperty fills it when it receives a list holding this step. From
 * there, getOrder leads on to the order.
 */
package com.syrobex.datamodels.worklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;

/**
 * A scheduled step of a requested procedure.
 */
public class WorklistScheduledProcedureStep extends MapDataModel {

    /**
     * The properties of a WorklistScheduledProcedureStep, registered by name.
     */
    public static class ScheduledProcedureStepProperty extends NamedModelProperty {
        public ScheduledProcedureStepProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    public static final ScheduledProcedureStepProperty ScheduledProcedureStepId = new ScheduledProcedureStepProperty(String.class, "ScheduledProcedureStepId", "Scheduled Procedure Step Id");
    public static final ScheduledProcedureStepProperty ScheduledProcedureStepStatus = new ScheduledProcedureStepProperty(String.class, "ScheduledProcedureStepStatus", "Scheduled Procedure Step Status");
    public static final ScheduledProcedureStepProperty ScheduledProcedureStepPriority = new ScheduledProcedureStepProperty(String.class, "ScheduledProcedureStepPriority", "Scheduled Procedure Step Priority");
    public static final ScheduledProcedureStepProperty Modality = new ScheduledProcedureStepProperty(String.class, "Modality", "Modality");
    public static final ScheduledProcedureStepProperty ObservationDateTime = new ScheduledProcedureStepProperty(Date.class, "ObservationDateTime", "Observation Date Time");
    public static final ScheduledProcedureStepProperty CompletionDateTime = new ScheduledProcedureStepProperty(Date.class, "CompletionDateTime", "Completion Date Time");
    /**
     * The observation, completion and requested times are independent Date values, and no order
     * among them is enforced here.
     */
    public static final ScheduledProcedureStepProperty RequestedDateTime = new ScheduledProcedureStepProperty(Date.class, "RequestedDateTime", "Requested Date Time");
    /**
     * The age is stored as a Long. Nothing in this class computes it or fixes its unit.
     */
    public static final ScheduledProcedureStepProperty ComputedPatientAge = new ScheduledProcedureStepProperty(Long.class, "ComputedPatientAge", "Computed Patient Age");

    public Collection getProperties() {
        return NamedModelProperty.getAll(ScheduledProcedureStepProperty.class);
    }

    public String getScheduledProcedureStepId() {
        // A non-String value stored under ScheduledProcedureStepId makes this cast throw
        // ClassCastException.
        return (String) getProperty(ScheduledProcedureStepId);
    }

    /**
     * The procedure whose step list holds this step; that procedure sets it.
     */
    WorklistRequestedProcedure mRequestedProcedure;

    public WorklistRequestedProcedure getRequestedProcedure() {
        // Returns null until a procedure's step list containing this step is set through
        // setProperty. If several procedures take the same step, the last one set wins.
        return mRequestedProcedure;
    }
}
