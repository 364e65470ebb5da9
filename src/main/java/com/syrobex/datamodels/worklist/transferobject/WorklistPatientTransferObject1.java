/*
 * Captures a WorklistPatient as eight properties: id, name, date of birth in both Date and literal
 * string form, sex, location department, class and insurance type. readResolve rebuilds a new
 * WorklistPatient from them. Each property is read with a cast, so a value of another type throws
 * ClassCastException. Only non-null fields are written back, so a property missing from the source
 * stays unset on the copy instead of being set to null.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.util.Date;

public class WorklistPatientTransferObject1 {

    private String mPatientId;

    private WorklistPersonName mPatientName;

    /**
     * This Date and the literal string below are captured and restored independently; neither is
     * derived from the other here, so a patient can carry one without the other.
     */
    private Date mDateOfBirth;

    private String mDateOfBirthLiteral;

    private String mPatientSex;

    private String mPatientLocationDepartment;

    private String mPatientClass;

    private String mPatientInsuranceType;

    public WorklistPatientTransferObject1() {}

    public WorklistPatientTransferObject1(WorklistPatient worklistPatient) {
        mPatientId = (String) worklistPatient.getProperty(WorklistPatient.PatientId);
        mPatientName = (WorklistPersonName) worklistPatient.getProperty(WorklistPatient.PatientName);
        mDateOfBirth = (Date) worklistPatient.getProperty(WorklistPatient.DateOfBirth);
        mDateOfBirthLiteral = (String) worklistPatient.getProperty(WorklistPatient.DateOfBirthLiteral);
        mPatientSex = (String) worklistPatient.getProperty(WorklistPatient.PatientSex);
        mPatientLocationDepartment = (String) worklistPatient.getProperty(WorklistPatient.PatientLocationDepartment);
        mPatientClass = (String) worklistPatient.getProperty(WorklistPatient.PatientClass);
        mPatientInsuranceType = (String) worklistPatient.getProperty(WorklistPatient.PatientInsuranceType);
    }

    public WorklistPatient readResolve() {
        WorklistPatient worklistPatient = new WorklistPatient();
        setNonNullProperty(worklistPatient, WorklistPatient.PatientId, mPatientId);
        setNonNullProperty(worklistPatient, WorklistPatient.PatientName, mPatientName);
        setNonNullProperty(worklistPatient, WorklistPatient.DateOfBirth, mDateOfBirth);
        setNonNullProperty(worklistPatient, WorklistPatient.DateOfBirthLiteral, mDateOfBirthLiteral);
        setNonNullProperty(worklistPatient, WorklistPatient.PatientSex, mPatientSex);
        setNonNullProperty(worklistPatient, WorklistPatient.PatientLocationDepartment, mPatientLocationDepartment);
        setNonNullProperty(worklistPatient, WorklistPatient.PatientClass, mPatientClass);
        setNonNullProperty(worklistPatient, WorklistPatient.PatientInsuranceType, mPatientInsuranceType);
        return worklistPatient;
    }

    /**
     * Skips null, leaving that property as the new model had it after construction; any non-null
     * value, even an empty string, is set.
     */
    private void setNonNullProperty(DataModel dataModel, ModelProperty property, Object value) {
        if (value == null) {
            return;
        }
        dataModel.setProperty(property, value);
    }
}
