/*
 * Flattens a Patient into plain fields and rebuilds a new Patient from them in readResolve,
 * setting every field back through its setter.
 */
package com.syrobex.datamodels.patient.transferobject;

import DataModels.PatientModels.Patient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PatientTransferObject1 {

	private Date mPatientBirthDateTime = null;

	private String mPatientId = null;

	private String mPatientName = null;

	private String mPatientSex = null;

	private String mHomePhone = null;

	private String mAddress = null;

	private String mAllergy = null;

	private Map mStudyMap = null;

	public PatientTransferObject1() {
	}

	public PatientTransferObject1(Patient patient) {
		this.mPatientBirthDateTime = patient.getPatientBirthDateTime();
		this.mPatientId = patient.getPatientId();
		this.mPatientName = patient.getPatientName();
		this.mPatientSex = patient.getPatientSex();
		this.mHomePhone = patient.getHomePhone();
		this.mAddress = patient.getAddress();
		this.mAllergy = patient.getAllergy();

		// Copies the study map's entries into a new HashMap, so later additions or removals in the
		// patient's map do not reach this object; a null map makes this constructor throw.
		this.mStudyMap = new HashMap(patient.getStudyMap());

	}

	public Patient readResolve() {

		Patient patient = new Patient();
		patient.setPatientBirthDateTime(mPatientBirthDateTime);
		patient.setPatientId(mPatientId);
		patient.setPatientName(mPatientName);
		patient.setPatientSex(mPatientSex);
		patient.setHomePhone(mHomePhone);
		patient.setAddress(mAddress);
		patient.setAllergy(mAllergy);
		// The rebuilt patient receives this object's own map, not a copy.
		patient.setStudyMap(mStudyMap);
		return patient;
	}
}
