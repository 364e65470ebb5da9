/*
 * Formats a patient as "id - name (sex - age)", with the age counted up to the current date.
 * formatPatientList puts each patient on its own line, ending every line with a newline, so an
 * empty list gives an empty string.
 */
package MelvaVo;

import DataModels.PatientModels.Patient;

import DateUtilities.DateUtilities;

import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;

import java.util.Date;
import java.util.List;

/**
 * builds textual representations of {@link Patient} objects
 */
public class PatientFormatter
{
	public static String formatPatientList(final List patientList)
	{
		StringBuilder builder;

		builder = new StringBuilder();

		for(Patient current : (List<Patient>) patientList)
		{
			builder.append(formatPatient(current));
			builder.append("\n");
		}

		return builder.toString();
	}

	public static String formatPatient(final Patient patient)
	{
		return patient.getPatientId() + " - " +
				DicomTagFormatterUtilities.formatPatientName(patient.getPatientName()) +
				" (" + patient.getPatientSex() + " - " + DateUtilities.calculateAge(patient.getPatientBirthDateTime(), new Date()) + ")";
	}
}
