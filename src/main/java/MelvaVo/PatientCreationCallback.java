/*
 * Completion handler for an asynchronous call that reports a created patient to list listeners. On
 * success every listener gets an immutable list holding one patient built from the stored fields,
 * or an empty list when the birth date is not a valid date. On failure every listener gets
 * onCancel instead.
 */
package MelvaVo;

import DataModels.PatientModels.Patient;

import DateUtilities.DateUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.Iterator;
import java.util.List;

public class PatientCreationCallback extends CallAdapter {
	public final PatientQueryCallback refresher;
	public final String birthDate;
	public final String patientId;
	public final String patientName;
	public final List listeners;

	public PatientCreationCallback(PatientQueryCallback refresher, String birthDate, String patientId, String patientName, List listeners) {
		this.refresher = refresher;
		this.birthDate = birthDate;
		this.patientId = patientId;
		this.patientName = patientName;
		this.listeners = listeners;
	}

	public void notifyListeners(Void callback) {
		List patients = Lists.newArrayList();
		// An unparsable birth date yields no patient rather than an error; the sex is always set
		// to M.
		if (!DateUtilities.isInvalidSyrobexDate(DateUtilities.parseSyrobexDate(birthDate, ""))) {
			Patient patient = new Patient();
			patient.setPatientId(patientId);
			patient.setPatientSex("M");
			patient.setPatientName(patientName);
			patient.setPatientBirthDate(birthDate);
			patients.add(patient);
		}
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			PresetListListener listener = (PresetListListener) iter.next();
			listener.onItemsChanged(ImmutableList.copyOf(patients));
		}
	}

	@Override
	public void handleException(Exception e) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			PresetListListener listener = (PresetListListener) iter.next();
			listener.onCancel();
		}
	}

	@Override
	public void handleSuccess(Object result) {
		// The result is cast to Void, so only null passes without a ClassCastException.
		notifyListeners((Void) result);
	}

}
