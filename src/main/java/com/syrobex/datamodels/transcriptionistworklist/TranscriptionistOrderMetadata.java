/*
 * Holds one order of a dictation as a MapDataModel whose values are keyed by the static order
 * properties. It is the middle link of a tree: a dictation item holds a list of these orders, and
 * each order holds a list of TranscriptionistWorklistProcedure. Storing a procedure list through
 * setProperty points each procedure back at this order, while mItem is set from the item's side.
 * Code that holds a procedure or a step can therefore walk up to the order and the dictation, but
 * only lists passed to setProperty get these back links.
 */
package com.syrobex.datamodels.transcriptionistworklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The order and patient a dictation of the transcriptionist's worklist belongs to.
 */
public class TranscriptionistOrderMetadata extends MapDataModel {

    /**
     * The properties of a TranscriptionistOrderMetadata, registered by name.
     */
    public static class TranscriptionistOrderProperty extends NamedModelProperty {
        public TranscriptionistOrderProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    /**
     * Each constant names one key of the map, and the class given first is the value type declared
     * for that key.
     */
    public static final TranscriptionistOrderProperty AccessionNumber = new TranscriptionistOrderProperty(String.class, "AccessionNumber", "Accession Number");
    public static final TranscriptionistOrderProperty FillerOrderNumber = new TranscriptionistOrderProperty(String.class, "FillerOrderNumber", "Filler Order Number");
    public static final TranscriptionistOrderProperty PlacerOrderNumber = new TranscriptionistOrderProperty(String.class, "PlacerOrderNumber", "Placer Order Number");
    public static final TranscriptionistOrderProperty VisitNumber = new TranscriptionistOrderProperty(String.class, "VisitNumber", "Visit Number");
    public static final TranscriptionistOrderProperty EnteringOrganization = new TranscriptionistOrderProperty(String.class, "EnteringOrganization", "Entering Organization");
    public static final TranscriptionistOrderProperty NormalizedPriority = new TranscriptionistOrderProperty(String.class, "NormalizedPriority", "Normalized Priority");
    public static final TranscriptionistOrderProperty OrganizationCode = new TranscriptionistOrderProperty(String.class, "OrganizationCode", "Organization Code");
    /**
     * The date of birth is kept in two properties: as a Date here and as a String in
     * PatientDateOfBirthLiteral.
     */
    public static final TranscriptionistOrderProperty PatientDateOfBirth = new TranscriptionistOrderProperty(Date.class, "PatientDateOfBirth", "Patient Date Of Birth");
    public static final TranscriptionistOrderProperty PatientDateOfBirthLiteral = new TranscriptionistOrderProperty(String.class, "PatientDateOfBirthLiteral", "Patient Date Of Birth Literal");
    public static final TranscriptionistOrderProperty PatientId = new TranscriptionistOrderProperty(String.class, "PatientId", "Patient Id");
    /**
     * Person names are WorklistPersonName values, not Strings, both here and in ReferringDoctor.
     */
    public static final TranscriptionistOrderProperty PatientName = new TranscriptionistOrderProperty(WorklistPersonName.class, "PatientName", "Patient Name");
    public static final TranscriptionistOrderProperty PatientSex = new TranscriptionistOrderProperty(String.class, "PatientSex", "Patient Sex");
    public static final TranscriptionistOrderProperty ReferringDoctor = new TranscriptionistOrderProperty(WorklistPersonName.class, "ReferringDoctor", "Referring Doctor");
    public static final TranscriptionistOrderProperty ReferringDoctorId = new TranscriptionistOrderProperty(String.class, "ReferringDoctorId", "Referring Doctor Id");
    public static final TranscriptionistOrderProperty SiteCode = new TranscriptionistOrderProperty(String.class, "SiteCode", "Site Code");
    /**
     * Holds TranscriptionistWorklistProcedure elements; setProperty relies on that when it links
     * each element back to this order.
     */
    public static final TranscriptionistOrderProperty RequestedProcedureList = new TranscriptionistOrderProperty(List.class, "RequestedProcedureList", "Requested Procedure List");

    public Collection getProperties() {
        return NamedModelProperty.getAll(TranscriptionistOrderProperty.class);
    }

    /**
     * Casts the stored value, so any value under AccessionNumber that is not a String throws
     * ClassCastException here.
     */
    public String getAccessionNumber() {
        return (String) getProperty(AccessionNumber);
    }

    /**
     * The cast is unchecked, so the element types are not checked here; a wrong element shows only
     * when it is read as a procedure.
     */
    public List<TranscriptionistWorklistProcedure> getRequestedProcedures() {
        return (List<TranscriptionistWorklistProcedure>) getProperty(RequestedProcedureList);
    }

    /**
     * The dictation whose order list holds this order; that dictation sets it.
     */
    TranscriptionistWorklistItem mItem;

    /**
     * Null until this order is placed in a list given to a TranscriptionistWorklistItem's
     * setProperty under OrderMetadataList.
     */
    public TranscriptionistWorklistItem getItem() {
        return mItem;
    }

    /**
     * Also makes this order the one of the procedures of a new procedure list, so that a match on a
     * step finds the order's attributes (WorklistOperandLookup).
     */
    @Override
    public void setProperty(ModelProperty property, Object newValue) {
        // Stores the value first, so it is kept even if linking then fails; an element that is not
        // a procedure throws ClassCastException partway through, after the earlier elements are
        // linked.
        super.setProperty(property, newValue);
        // A null list links nothing. Procedures of a replaced list keep pointing at this order,
        // and procedures added to the list later are not linked unless the list is set again.
        if (property == RequestedProcedureList && newValue != null) {
            for (Object child : (List) newValue) {
                ((TranscriptionistWorklistProcedure) child).mOrderMetadata = this;
            }
        }
    }
}
