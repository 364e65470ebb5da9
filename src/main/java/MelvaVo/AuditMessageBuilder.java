/*
 * Builds XML audit messages for login, logout and opening a patient study, then serializes each
 * one to a UTF-8 string through XmlUtilities. Every message has a Message root that gets the event
 * entry first and a User element with the credentials second, and the open-patient message then
 * adds a Patient element. The instance methods use the login name and password given to the
 * constructor. The static methods take everything as arguments, so callers without an instance can
 * build the same XML.
 */
package MelvaVo;

import XmlUtilities.XmlUtilities;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AuditMessageBuilder
{
    private static final String ENCODING = "utf-8";
    private static final String PASSWORD_TAG = "PasswordXApp";
    private static final String LOGIN_NAME_TAG = "LoginNameXApp";
    private static final String USER_TAG = "User";
    private static final String PATIENT_ID_TAG = "PatientID";
    private static final String PATIENT_TAG = "Patient";
    private static final String STUDY_UID_TAG = "StudyInstanceUID";
    private static final String ACCESSION_NUMBER_TAG = "AccessionNumber";
    private static final String STUDY_ID_TAG = "StudyID";
    private static final String STUDY_TAG = "Study";
    private static final String EVENT_TAG = "Event";
    private static final String MESSAGE_TAG = "Message";
    private static final String LOGIN_EVENT = "Login";
    private static final String LOGOUT_EVENT = "Logout";
    private static final String OPEN_PATIENT_EVENT = "OpenPatient";

    /**
     * Credentials are fixed at construction and copied into the User element of every message
     * built from this instance.
     */
    private final String loginName;
    private final String password;

    public AuditMessageBuilder(String loginName, String password)
    {
        this.loginName = loginName;
        this.password = password;
    }

    public String buildLoginMessage()
        throws ParserConfigurationException, TransformerConfigurationException, TransformerException
    {
        Document document = newDocument();
        Element messageElement = document.createElement(MESSAGE_TAG);
        document.appendChild(messageElement);
        // The event entry goes in before the User element, so it is the first child of Message.
        XmlUtilities.appendChildElement(document, messageElement, LOGIN_EVENT, EVENT_TAG);
        AuditMessageBuilder.appendUser(document, messageElement, loginName, password);
        return toXmlString(document);
    }

    public String buildLogoutMessage()
        throws TransformerConfigurationException, TransformerException, ParserConfigurationException
    {
        Document document = newDocument();
        Element messageElement = document.createElement(MESSAGE_TAG);
        document.appendChild(messageElement);
        XmlUtilities.appendChildElement(document, messageElement, LOGOUT_EVENT, EVENT_TAG);
        AuditMessageBuilder.appendUser(document, messageElement, loginName, password);
        return toXmlString(document);
    }

    public String buildOpenPatientMessage(String patientId, String accessionNumber, String studyId, String studyInstanceUid)
        throws TransformerConfigurationException, ParserConfigurationException, TransformerException
    {
        // Produces the same XML as the static builder, with this instance's stored login name and
        // password filled in.
        return buildOpenPatientXml(patientId, accessionNumber, studyId, studyInstanceUid, loginName, password);
    }

    public static String buildOpenPatientXml(String patientId, String accessionNumber, String studyId, String studyInstanceUid, String loginName, String password)
        throws ParserConfigurationException, TransformerConfigurationException, TransformerException
    {
        Document document = newDocument();
        Element messageElement = document.createElement(MESSAGE_TAG);
        document.appendChild(messageElement);
        XmlUtilities.appendChildElement(document, messageElement, OPEN_PATIENT_EVENT, EVENT_TAG);
        AuditMessageBuilder.appendUser(document, messageElement, loginName, password);
        // Study and Patient are built detached and attached only at the end. After Event and User
        // this gives Message > Patient > (PatientID, Study > (StudyID, AccessionNumber,
        // StudyInstanceUID)).
        Element studyElement = document.createElement(STUDY_TAG);
        XmlUtilities.appendChildElement(document, studyElement, studyId, STUDY_ID_TAG);
        XmlUtilities.appendChildElement(document, studyElement, accessionNumber, ACCESSION_NUMBER_TAG);
        XmlUtilities.appendChildElement(document, studyElement, studyInstanceUid, STUDY_UID_TAG);
        Element patientElement = document.createElement(PATIENT_TAG);
        XmlUtilities.appendChildElement(document, patientElement, patientId, PATIENT_ID_TAG);
        patientElement.appendChild(studyElement);
        messageElement.appendChild(patientElement);
        return toXmlString(document);
    }

    public static void appendUser(Document document, Element parent, String loginName, String password)
        throws TransformerConfigurationException, TransformerException
    {
        Element userElement = document.createElement(USER_TAG);
        Element loginElement = document.createElement(LOGIN_NAME_TAG);
        // Values go into CDATA sections rather than plain text nodes, so characters such as < and
        // & in a name or password are written as they are instead of being escaped.
        loginElement.appendChild(document.createCDATASection(loginName));
        userElement.appendChild(loginElement);
        Element passwordElement = document.createElement(PASSWORD_TAG);
        passwordElement.appendChild(document.createCDATASection(password));
        userElement.appendChild(passwordElement);
        parent.appendChild(userElement);
    }

    public static Document newDocument()
        throws ParserConfigurationException
    {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Sets the DOM standalone flag on each new document, and a serializer may write that flag
        // in the XML declaration.
        document.setXmlStandalone(true);
        return document;
    }

    public static String toXmlString(Document document)
        throws TransformerConfigurationException, TransformerException
    {
        // Serialization is handed to XmlUtilities with the fixed utf-8 encoding, so every message
        // comes out with that encoding.
        return XmlUtilities.emitXml(document, ENCODING);
    }
}
