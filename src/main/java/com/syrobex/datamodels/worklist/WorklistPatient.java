/*
 * Stores a patient as a property map keyed by the PatientProperty constants and read back through
 * casting getters. The name is a WorklistPersonName, which getFullName turns into a string.
 */
package com.syrobex.datamodels.worklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;

/**
 * The patient of a worklist order.
 */
public class WorklistPatient extends MapDataModel {

    /**
     * The properties of a WorklistPatient, registered by name.
     */
    public static class PatientProperty extends NamedModelProperty {
        public PatientProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    public static final PatientProperty PatientId = new PatientProperty(String.class, "PatientId", "Patient Id");
    public static final PatientProperty PatientName = new PatientProperty(WorklistPersonName.class, "PatientName", "Patient Name");
    public static final PatientProperty DateOfBirth = new PatientProperty(Date.class, "DateOfBirth", "Date Of Birth");
    /**
     * The birth date can be kept both as a Date under DateOfBirth and as a String here. Nothing in
     * this class keeps the two consistent.
     */
    public static final PatientProperty DateOfBirthLiteral = new PatientProperty(String.class, "DateOfBirthLiteral", "Date Of Birth Literal");
    public static final PatientProperty PatientSex = new PatientProperty(String.class, "PatientSex", "Patient Sex");
    public static final PatientProperty PatientLocationDepartment = new PatientProperty(String.class, "PatientLocationDepartment", "Patient Location Department");
    public static final PatientProperty PatientClass = new PatientProperty(String.class, "PatientClass", "Patient Class");
    public static final PatientProperty PatientInsuranceType = new PatientProperty(String.class, "PatientInsuranceType", "Patient Insurance Type");

    public Collection getProperties() {
        // Lists the properties registered under PatientProperty, which are the keys this model
        // offers.
        return NamedModelProperty.getAll(PatientProperty.class);
    }

    public String getPatientId() {
        // A non-String value stored under PatientId makes this cast throw ClassCastException.
        return (String) getProperty(PatientId);
    }

    /**
     * The full name of the patient, or null when the patient has no name.
     */
    public String getFullName() {
        WorklistPersonName name = (WorklistPersonName) getProperty(PatientName);
        // This guards only a missing name. The form of the full name comes from
        // WorklistPersonName.
        return name == null ? null : name.getFullName();
    }
}
