package com.syrobex.patientsearch.lib;

import org.apache.commons.lang.enums.EnumUtils;

/**
 * We need different patient name representation depending on the type of query we send (Dicom or native). Also, we
 * might have search field keys that are based on the patient name field from the Dicom query response (for example
 * 'patientNameDicom'). We use this class to define the different strings that we use.<br/>
 * <ul>
 * <li>'dicom_comma' means that this represents the format <familyNameX><CARET><givenNameX><EOL> (for example Doe^Jane).
 * <li>'wildcard_comma' means that this represents the format <familyNameX>,<givenNameX>.
 * 
 *
 */
public class PatientNameTreatment extends org.apache.commons.lang.enums.Enum
{

	/**
	 * Instances register by name, so getInstance("dicom_comma") returns this constant.
	 */
	public static final PatientNameTreatment DICOM_COMMA = new PatientNameTreatment("dicom_comma");
	public static final PatientNameTreatment WILDCARD_COMMA = new PatientNameTreatment("wildcard_comma");
		
	public PatientNameTreatment(String name)
	{
		super(name);
	}
	
	public static PatientNameTreatment getInstance(String name)
	{
		// Returns null when no instance has the given name.
		return (PatientNameTreatment)EnumUtils.getEnum(PatientNameTreatment.class, name);
	}

}
