/*
 * Turns a worklist order, or no order at all, plus the configured user into a Voice2Dox XML
 * string. Each buildMessage call creates a fresh DOM document and fills a study element from the
 * order. generate then adds the event, version, user profile and timestamp around it and
 * serializes the result. Most missing source values are logged as warnings and written as empty
 * text rather than failing the message. The user, security helper and session id are fixed at
 * construction and reused for every message.
 */
package com.syrobex.rwl.integration.Voice2Dox;

import static com.google.common.base.Preconditions.checkNotNull;

import XmlUtilities.XmlUtilities;

import com.google.common.annotations.VisibleForTesting;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.security.EncryptionException;
import com.syrobex.worklist.integration.WorklistDataServiceUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the XML messages sent to Voice2Dox: an SyrobexData root holding the event, format
 * version, study data, user profile and generation time, in that order.
 */
public class Voice2DoxXmlWriter {
	/**
	 * Event names to pass as eventName; the chosen value is written verbatim as the Event
	 * element's text.
	 */
	public static final String EVENT_STUDY_OPEN_VALUE = "StudyOpen";
	public static final String EVENT_STUDY_DISCARD_VALUE = "StudyDiscard";
    public static final String EVENT_USER_LOGIN_VALUE = "UserLogin";
    public static final String EVENT_USER_LOGOUT_VALUE = "UserLogout";

	/**
	 * Fixed for the writer's lifetime and reused in every message's user profile; only the user is
	 * checked for null.
	 */
	private final WorklistDataServiceUser mUser;
	private final Voice2DoxSecurity mSecurity;
	private final String mSessionId;

	/**
	 * A null security helper is accepted; getPassword then writes an empty password and logs a
	 * warning for every message. A null sessionId is stored as given.
	 */
	public Voice2DoxXmlWriter(WorklistDataServiceUser user, Voice2DoxSecurity security, String sessionId) {
		checkNotNull(user);
		mUser = user;
		mSecurity = security;
		mSessionId = sessionId;
	}

	private static void logWarning(String message)
	{
		DebugManager.getDefault().printWarning("Voice2Dox: " + message);
	}

	/**
	 * Version of the message layout written into the Version element, separate from the XML
	 * declaration's own version.
	 */
	private static String getXmlFileFormatVersion()
	{
		return "1.0";
	}

	/**
	 * Needs a document that has no root yet. It appends SyrobexData as the document element, and
	 * DOM allows only one, so a second call on the same document would throw. studyData must also
	 * come from this same document, since appendChild rejects nodes owned by another document.
	 */
	private String generate(Document document, String eventName, Element studyData) throws TransformerConfigurationException, TransformerException {
		Element interleradData = document.createElement("SyrobexData");
		document.appendChild(interleradData);

		XmlUtilities.appendChildElement(document, interleradData, eventName, "Event");
		XmlUtilities.appendChildElement(document, interleradData, getXmlFileFormatVersion(), "Version");
		interleradData.appendChild(studyData);
		Element interleradUserProfile = document.createElement("SyrobexUserProfile");
		// The password is computed fresh for each message through getPassword, so an encryption
		// failure affects only that message and leaves its Password field empty.
		initUserData(document, interleradUserProfile, getUserName(mUser), getPassword(mUser), mSessionId);
		interleradData.appendChild(interleradUserProfile);
		// The stamp is taken while the message is assembled, after the study data is built, and is
		// formatted in the JVM's default time zone.
		XmlUtilities.appendChildElement(document, interleradData, getCurrentTime(), "TimeGenerated");

		// Serialization is where TransformerException can arise; both buildMessage methods wrap it
		// in Voice2DoxXmlException.
		return XmlUtilities.emitXml(document);
	}

	/**
	 * Builds a message with no order, in which every study field is empty except IsAddendum, which
	 * is False. Only the three parser and transformer exceptions are wrapped; runtime exceptions,
	 * such as a failed null check, pass through unchanged.
	 */
	public String buildMessage(String eventName) throws Voice2DoxXmlException {
		try
		{
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// A new document for each call satisfies generate's rule of a single root element.
			Document document = documentBuilder.newDocument();

			return generate(document,eventName, createStudyData(document));
		}
		catch (TransformerConfigurationException e)
		{
			throw new Voice2DoxXmlException("Failed to generate XML", e);
		} catch (ParserConfigurationException e) {
			throw new Voice2DoxXmlException("Failed to generate XML", e);
		} catch (TransformerException e) {
			throw new Voice2DoxXmlException("Failed to generate XML", e);
		}
	}

	/**
	 * order must not be null, because its patient is read at once. A null patient still produces a
	 * full message, but with an empty study element.
	 */
	public String buildMessage(String eventName, WorklistOrder order, boolean isAddendum) throws Voice2DoxXmlException
	{
		try
		{
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();

			return generate(document,eventName, createStudyData(document, order, isAddendum));
		}
		catch (TransformerConfigurationException e)
		{
			throw new Voice2DoxXmlException("Failed to generate XML", e);
		} catch (ParserConfigurationException e) {
			throw new Voice2DoxXmlException("Failed to generate XML", e);
		} catch (TransformerException e) {
			throw new Voice2DoxXmlException("Failed to generate XML", e);
		}
	}

	/**
	 * Writes the full timestamp format, time part included, rather than a date-only value. An
	 * absent birth date becomes an empty string after a warning.
	 */
	@VisibleForTesting
	public static String getPatientBirthDate(WorklistPatient worklistPatient)
	{
		Date dateOfBirth = WorklistOrderUtils.extractDateOfBirth(worklistPatient);
		if (dateOfBirth != null) {
			return getTimeStamp(dateOfBirth);
		} else {
			logWarning("Patient date of birth is missing.");
			return "";
		}
	}

	private static String getPatientSex(WorklistPatient worklistPatient)
	{
		// The property is cast to String, so a value of another type throws ClassCastException
		// instead of falling back to empty.
		String patientSex = (String) worklistPatient.getProperty(WorklistPatient.PatientSex);
		if (patientSex != null) {
			return patientSex;
		} else {
			logWarning("Patient sex is missing.");
			return "";
		}
	}
	private static String getFullName(WorklistPatient worklistPatient)
	{
		checkNotNull(worklistPatient);
		String fullName = worklistPatient.getFullName();

		if (fullName != null)
		{
			return fullName;
		}
		else
		{
			logWarning("Patient full name is missing.");
			return "";
		}
	}

	/**
	 * Accepts a null order. When the procedures carry several distinct descriptions, only the
	 * first one in the returned set's iteration order is sent.
	 */
	private static String getDescription(WorklistOrder order)
	{
		if (order != null)
		{
			Set<String> descriptions = ExtractorUtilities.collectNonNullDistinctValues(
					WorklistRequestedProcedure.StudyDescription, order.getRequestedProcedures());
			if (!descriptions.isEmpty())
			{
				return descriptions.iterator().next();
			}
		}
		logWarning("Study description is missing.");
		return "";
	}

	private static String getModality(WorklistOrder order)
	{
		if (order != null)
		{
			Collection<WorklistRequestedProcedure> requestedProcedures = order.getRequestedProcedures();
			// Collects modalities from every scheduled step of every requested procedure into a
			// HashSet, so duplicates collapse. If CT and MR are both present, only one is
			// returned, and which one follows hash order rather than procedure order.
			Set<String> modalities = new HashSet<String>();
			for (WorklistRequestedProcedure requestedProcedure : requestedProcedures)
			{
		        Collection<WorklistScheduledProcedureStep> steps = requestedProcedure.getScheduledProcedureSteps();
				modalities.addAll(ExtractorUtilities.collectNonNullDistinctValues(
				    WorklistScheduledProcedureStep.Modality, steps));
			}
			if (!modalities.isEmpty())
			{
				return modalities.iterator().next();
			}
		}
		logWarning("Modality is missing.");
		return "";
	}

	/**
	 * Study element for messages without an order: ten empty or default strings passed through the
	 * same field layout.
	 */
	private static Element createStudyData(Document document)
	{
		return createStudyData(document, "", "", "", "", "", "",
								"", "", "", "False");
	}

	private static Element createStudyData(Document document, WorklistOrder order, boolean isAddendum)
	{
		WorklistPatient worklistPatient = order.getPatient();

		// A missing patient skips every field, giving a Demographic_SyrobexStudy element with no
		// children instead of one with empty children.
		if (worklistPatient == null)
		{
			logWarning("Patient is missing.");
			return createStudyElement(document);
		}
		else
		{
			// Most getters substitute an empty string for a missing value. The accession number
			// and patient ID are taken straight from the order without that fallback. isAddendum
			// becomes the literal string True or False.
			return createStudyData(document, getModality(order), getStudyDate(order), getDescription(order),
								order.getAccessionNumber(), getFullName(worklistPatient), getPatientBirthDate(worklistPatient),
								getPatientSex(worklistPatient), order.getPatient().getPatientId(),
								getOrganization(order), isAddendum ? "True" : "False");
		}

	}

	/**
	 * Fixes the child order of the study element. Some arguments feed more than one element.
	 */
	private static Element createStudyData(Document document, String modality, String studyDate, String description,
			String accessionNumber, String patientName, String patientBirthDate, String patientSex, String patientID,
			String organization, String isAddendum)
	{
		Element studyElement = createStudyElement(document);
		// Fields without a source value are left empty
		XmlUtilities.appendChildElement(document, studyElement, "", "StudyInstanceUID");
		XmlUtilities.appendChildElement(document, studyElement, "", "SyrobexStudyID");
		XmlUtilities.appendChildElement(document, studyElement, "", "StationID");
		XmlUtilities.appendChildElement(document, studyElement, modality, "Modality");
		XmlUtilities.appendChildElement(document, studyElement, "", "SyrobexMachineID");
		XmlUtilities.appendChildElement(document, studyElement, "", "RISValidated");
		XmlUtilities.appendChildElement(document, studyElement, "", "DICOMValidated");
		// description fills both StudySummary and, further down, StudyDescription.
		XmlUtilities.appendChildElement(document, studyElement, description, "StudySummary");
		XmlUtilities.appendChildElement(document, studyElement, "", "ModifiedDate");
		XmlUtilities.appendChildElement(document, studyElement, "", "StudyDate");
		XmlUtilities.appendChildElement(document, studyElement, "", "StudyTime");
		// The combined study timestamp goes only into StudyDateTime; the separate StudyDate and
		// StudyTime fields stay empty.
		XmlUtilities.appendChildElement(document, studyElement, studyDate, "StudyDateTime");
		XmlUtilities.appendChildElement(document, studyElement, "", "StudyID");
		XmlUtilities.appendChildElement(document, studyElement, "", "StationName");
		XmlUtilities.appendChildElement(document, studyElement, description, "StudyDescription");
		XmlUtilities.appendChildElement(document, studyElement, accessionNumber, "AccessionNumber");
		XmlUtilities.appendChildElement(document, studyElement, "", "ReferPhysician");
		XmlUtilities.appendChildElement(document, studyElement, "", "N_ReferPhysician");
		XmlUtilities.appendChildElement(document, studyElement, "", "ReferPhysicianFaxNumber");
		XmlUtilities.appendChildElement(document, studyElement, "", "ReadingPhysician");
		XmlUtilities.appendChildElement(document, studyElement, "", "N_ReadingPhysician");
		// The same patient name fills both name fields; patientID is likewise written twice below.
		XmlUtilities.appendChildElement(document, studyElement, patientName, "PatientName");
		XmlUtilities.appendChildElement(document, studyElement, patientName, "N_PatientName");
		XmlUtilities.appendChildElement(document, studyElement, patientBirthDate, "PatientBirthDate");
		XmlUtilities.appendChildElement(document, studyElement, patientSex, "PatientSex");
		XmlUtilities.appendChildElement(document, studyElement, "", "PatientAge");
		XmlUtilities.appendChildElement(document, studyElement, "", "PatientWeight");
		XmlUtilities.appendChildElement(document, studyElement, "", "NumStudySeries");
		XmlUtilities.appendChildElement(document, studyElement, "", "NStudyViewSeries");
		XmlUtilities.appendChildElement(document, studyElement, "", "NumStudyImages");
		XmlUtilities.appendChildElement(document, studyElement, "", "NStudyViewImages");
		XmlUtilities.appendChildElement(document, studyElement, patientID, "PatientID");
		XmlUtilities.appendChildElement(document, studyElement, patientID, "N_PatientID");
		XmlUtilities.appendChildElement(document, studyElement, organization, "Institution");
		XmlUtilities.appendChildElement(document, studyElement, isAddendum, "IsAddendum");

		return studyElement;
	}

	/**
	 * Shared by both paths, so the no-patient case and the full case produce the same element
	 * name.
	 */
	private static Element createStudyElement(Document document)
	{
		return document.createElement("Demographic_SyrobexStudy");
	}

	/**
	 * Only Login, Password and SessionID carry values. The other profile fields are written empty
	 * so every listed element is still present.
	 */
	private static void initUserData(Document document, Element interleradUserProfile, String userName, String password,
			String sessionId)
	{
		String empty = "";
		XmlUtilities.appendChildElement(document, interleradUserProfile, empty, "Description");
		XmlUtilities.appendChildElement(document, interleradUserProfile, userName, "Login");
		XmlUtilities.appendChildElement(document, interleradUserProfile, empty, "NormalizedLogin");
		XmlUtilities.appendChildElement(document, interleradUserProfile, empty, "AdditionalLogin");
		XmlUtilities.appendChildElement(document, interleradUserProfile, empty, "Name");
		XmlUtilities.appendChildElement(document, interleradUserProfile, password, "Password");
		XmlUtilities.appendChildElement(document, interleradUserProfile, sessionId, "SessionID");
	}

	/**
	 * A null user name becomes empty with a warning. The user itself is non-null, because generate
	 * passes the field the constructor checked.
	 */
	private static String getUserName(WorklistDataServiceUser user)
	{
		String username = user.getUsername();

		if (username != null)
		{
			return username;
		}
		else
		{
			logWarning("User name is missing.");
			return "";
		}
	}

	/**
	 * Returns an empty string when no security helper was supplied or when encoding throws
	 * EncryptionException. In both cases a warning is logged and the message is still built, with
	 * an empty Password element.
	 */
	public String getPassword(WorklistDataServiceUser user)
	{
		String password = "";

		if (null == mSecurity)
		{
			logWarning("Security not available.");
			return password;
		}

		try
		{
			password = mSecurity.encodeMessage(user.getPassword());
		}
		catch (EncryptionException ee)
		{
			logWarning("User password encryption error.");
		}

		return password;
	}

	/**
	 * Unlike the other getters, a missing organization falls back to empty without logging a
	 * warning.
	 */
	private static String getOrganization(WorklistOrder order) {
		checkNotNull(order);
		String organization = (String) order.getProperty(WorklistOrder.EnteringOrganization);

		if (organization != null) {
			return organization;
		} else {
			return "";
		}
	}

	private static String getStudyDate(WorklistOrder order) {
		checkNotNull(order);
		// Uses the rwl WorklistOrderUtils, not the datamodels one imported at the top, to find the
		// study date.
		Date studyDate = com.syrobex.rwl.util.WorklistOrderUtils.getOrderStudyDate(order);
		if (studyDate != null) {
			return getTimeStamp(studyDate);
		} else {
			logWarning("Study date is missing.");
			return "";
		}
	}

	private static String getCurrentTime() {
		// Calendar.getInstance() supplies the current instant; the formatter then applies the
		// default time zone.
		Calendar calendar = Calendar.getInstance();
		Date currentDate = calendar.getTime();
		return getTimeStamp(currentDate);
	}

	/**
	 * A new SimpleDateFormat is built on each call, so no non-thread-safe formatter is shared. The
	 * single S prints milliseconds unpadded: 42 ms shows as .42 and 5 ms as .5, so the fraction
	 * has no fixed width.
	 */
	@VisibleForTesting
	public static String getTimeStamp(Date date) {
		checkNotNull(date);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		return dateFormat.format(date);
	}
}
