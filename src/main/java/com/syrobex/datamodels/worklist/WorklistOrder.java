/*
 * Holds one order as a map keyed by the OrderProperty constants declared here. The patient,
 * report, procedures and impressions are stored as property values. Setting RequestedProcedureList
 * through setProperty stamps each WorklistRequestedProcedure with this order. That procedure's own
 * setProperty links its steps to itself, so a step can walk up to its procedure and then to this
 * order.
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
 * An order of the radiologist's worklist: the patient, the requested procedures and the report,
 * kept as properties.
 */
public class WorklistOrder extends MapDataModel {

    /**
     * The properties of a WorklistOrder, registered by name.
     */
    public static class OrderProperty extends NamedModelProperty {
        public OrderProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    public static final OrderProperty AccessionNumber = new OrderProperty(String.class, "AccessionNumber", "Accession Number");
    public static final OrderProperty AccessionNumberPostFix = new OrderProperty(String.class, "AccessionNumberPostFix", "Accession Number Post Fix");
    public static final OrderProperty OrganizationCode = new OrderProperty(String.class, "OrganizationCode", "Organization Code");
    public static final OrderProperty EnteringOrganization = new OrderProperty(String.class, "EnteringOrganization", "Entering Organization");
    public static final OrderProperty ReferringDoctor = new OrderProperty(WorklistPersonName.class, "ReferringDoctor", "Referring Doctor");
    public static final OrderProperty ReferringDoctorId = new OrderProperty(String.class, "ReferringDoctorId", "Referring Doctor Id");
    public static final OrderProperty ReferringDoctorPhoneNumber = new OrderProperty(String.class, "ReferringDoctorPhoneNumber", "Referring Doctor Phone Number");
    public static final OrderProperty FillerOrderNumber = new OrderProperty(String.class, "FillerOrderNumber", "Filler Order Number");
    public static final OrderProperty VisitNumber = new OrderProperty(String.class, "VisitNumber", "Visit Number");
    public static final OrderProperty ComputedOrderStatus = new OrderProperty(String.class, "ComputedOrderStatus", "Computed Order Status");
    public static final OrderProperty Patient = new OrderProperty(WorklistPatient.class, "Patient", "Patient");
    /**
     * Its elements must be WorklistRequestedProcedure objects, since setProperty casts each one.
     */
    public static final OrderProperty RequestedProcedureList = new OrderProperty(List.class, "RequestedProcedureList", "Requested Procedure List");
    public static final OrderProperty Report = new OrderProperty(WorklistReport.class, "Report", "Report");
    public static final OrderProperty ImpressionList = new OrderProperty(List.class, "ImpressionList", "Impression List");
    /**
     * This count is stored as its own value. Nothing in this class derives it from ImpressionList
     * or updates it when that list changes.
     */
    public static final OrderProperty ImpressionListSize = new OrderProperty(Integer.class, "ImpressionListSize", "Impression List Size");
    public static final OrderProperty PreliminaryDueInDate = new OrderProperty(Date.class, "PreliminaryDueInDate", "Preliminary Due In Date");
    public static final OrderProperty ReadingGroups = new OrderProperty(List.class, "ReadingGroups", "Reading Groups");
    public static final OrderProperty SiteCode = new OrderProperty(String.class, "SiteCode", "Site Code");
    public static final OrderProperty BodyPartList = new OrderProperty(List.class, "BodyPartList", "Body Part List");
    public static final OrderProperty OrderSpecialtyList = new OrderProperty(List.class, "OrderSpecialtyList", "Order Specialty List");
    public static final OrderProperty NormalizedPriority = new OrderProperty(String.class, "NormalizedPriority", "Normalized Priority");

    /**
     * Asks NamedModelProperty for the properties registered under OrderProperty, so the constants
     * of the other worklist models do not count here.
     */
    public Collection getProperties() {
        return NamedModelProperty.getAll(OrderProperty.class);
    }

    public String getAccessionNumber() {
        return (String) getProperty(AccessionNumber);
    }

    public String getAccessionNumberPostFix() {
        return (String) getProperty(AccessionNumberPostFix);
    }

    public WorklistPatient getPatient() {
        return (WorklistPatient) getProperty(Patient);
    }

    /**
     * Returns a raw List whose elements are WorklistRequestedProcedure when it was set through
     * setProperty, because the cast there accepts nothing else.
     */
    public List getRequestedProcedures() {
        return (List) getProperty(RequestedProcedureList);
    }

    /**
     * Names the order in log messages by its accession number and organization.
     */
    public String toIdString() {
        // Unset values print as "null" through string concatenation, for example "Acc#: 1001 Org:
        // null". The organization code is read untyped, so whatever is stored prints through its
        // toString.
        return "Acc#: " + getAccessionNumber() + " Org: " + getProperty(OrganizationCode);
    }

    /**
     * Also makes this order the one of the procedures of a new procedure list, so that a match on a
     * step finds the order's attributes (WorklistOperandLookup).
     */
    @Override
    public void setProperty(ModelProperty property, Object newValue) {
        // The value is stored before the loop. A non-procedure element therefore throws
        // ClassCastException with the list already set and only the earlier elements linked.
        super.setProperty(property, newValue);
        // The identity check matches only the RequestedProcedureList constant. A null list skips
        // linking, and procedures from a list set earlier keep pointing at this order.
        if (property == RequestedProcedureList && newValue != null) {
            for (Object child : (List) newValue) {
                ((WorklistRequestedProcedure) child).mOrder = this;
            }
        }
    }
}
