/*
 * Part of the image server's stand-in: break-glass access (BreakGlassAccessProtocol1 and 2) for one
 * user. Its searches find the patients of the data folder's studies (Studies) whatever their
 * restrictions, each patient as its first study's file gives it; a grant of access to a patient is
 * recorded in StudyAccess, after which the study search answers the user that patient's restricted
 * studies.
 */
package imageserver;

import DataModels.PatientModels.Patient;

import com.syrobex.ivservice.protocol.breakglassaccess.BreakGlassAccessException;
import com.syrobex.ivservice.protocol.breakglassaccess.BreakGlassAccessService2;
import com.syrobex.lib.serialization.exception.ServiceException;

import org.dcm4che2.data.Tag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class BreakGlassAccessService implements BreakGlassAccessService2
{
	private final File dataFolder;
	private final StudyAccess access;
	private final String user;

	BreakGlassAccessService(File dataFolder, StudyAccess access, String user)
	{
		this.dataFolder = dataFolder;
		this.access = access;
		this.user = user;
	}

	@Override
	public Patient findPatientUnrestricted(String patientId) throws ServiceException
	{
		Studies.Study study = patients().get(patientId);
		return study == null ? null : patient(study);
	}

	/** The patients whose name begins with the name's parts ("Last, First") and who were born on the date (yyyyMMdd). */
	@Override
	public List findPatientsUnrestricted(String patientName, String patientDateOfBirth) throws ServiceException
	{
		List<Patient> found = new ArrayList<>();
		String[] wanted = patientName.toUpperCase(Locale.ROOT).split(",");
		for (Studies.Study study : patients().values()) {
			String[] parts = study.get(Tag.PatientName).toUpperCase(Locale.ROOT).split("\\^");
			boolean matches = wanted.length <= parts.length && study.get(Tag.PatientBirthDate).equals(patientDateOfBirth);
			for (int i = 0; matches && i < wanted.length; i++) {
				matches = parts[i].startsWith(wanted[i].trim());
			}
			if (matches) {
				found.add(patient(study));
			}
		}
		return found;
	}

	@Override
	public void selfGrantAccessToPatient(String patientId) throws ServiceException, BreakGlassAccessException
	{
		if (!patients().containsKey(patientId)) {
			throw new BreakGlassAccessException("No patient " + patientId, null);
		}
		try {
			access.grant(user, patientId);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	/** The first study of each patient, by patient ID. */
	private Map<String, Studies.Study> patients() throws ServiceException
	{
		Map<String, Studies.Study> patients = new LinkedHashMap<>();
		try {
			for (Studies.Study study : Studies.read(dataFolder)) {
				patients.putIfAbsent(study.get(Tag.PatientID), study);
			}
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		return patients;
	}

	private static Patient patient(Studies.Study study)
	{
		Patient patient = new Patient();
		patient.setPatientId(study.get(Tag.PatientID));
		patient.setPatientName(study.get(Tag.PatientName));
		patient.setPatientSex(study.get(Tag.PatientSex));
		patient.setPatientBirthDate(study.get(Tag.PatientBirthDate));
		patient.setStudyMap(new HashMap());
		return patient;
	}
}
