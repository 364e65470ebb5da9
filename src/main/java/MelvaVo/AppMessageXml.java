/*
 * Builds the XML strings for an application message exchange: login, logout, open patient, close
 * patient, close, and an ack. Each public builder makes a fresh DOM document, gets an AppMessage
 * root from createAppMessage (through createRequest when user credentials are added), appends any
 * patient and study children, attaches the root, then hands the document to serialize for an
 * unindented string. Errors from DOM setup or from writing the output are rethrown as
 * XmlBuildException. maskPassword works on those finished strings to hide the password text.
 */
package MelvaVo;

import XmlUtilities.XmlUtilities;

import com.syrobex.worklist.integration.OrderId;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AppMessageXml {
    private static final String LOGIN = "Login";
    private static final String LOGOUT = "Logout";
    /**
     * ACK and ERROR are public while the other event names stay private; only ACK is used by a
     * builder here.
     */
    public static final String ACK = "ack";
    public static final String ERROR = "error";

    private static final String OPEN_PATIENT = "OpenPatient";
    private static final String CLOSE_PATIENT = "ClosePatient";

    private static final String CLOSE = "Close";

    /**
     * Gives an AppMessage with the Login event and a User element holding both credentials; logout
     * and close share this shape under their own event names.
     */
    public static String buildLoginRequest(String user, String pwd) throws XmlBuildException {
        Document doc = newDocument();

        Element request = createRequest(doc, LOGIN, user, pwd);

        doc.appendChild(request);

        return serialize(doc);
    }

    public static String buildLogoutRequest(String user, String pwd) throws XmlBuildException {
        Document doc = newDocument();

        Element request = createRequest(doc, LOGOUT, user, pwd);

        doc.appendChild(request);

        return serialize(doc);
    }


    /**
     * The ack carries no User element because it goes straight to createAppMessage, so the root
     * holds only the event.
     */
    public static String buildAckMessage()throws XmlBuildException {
        Document doc = newDocument();

        Element ack = createAppMessage(doc, ACK);

        doc.appendChild(ack);

        return serialize(doc);
    }


    /**
     * Both ids are read from order, so order must be non-null; Patient and then Study are appended
     * after everything createRequest put in the root, so they end the message in that order.
     */
    public static String buildOpenPatientRequest(String user, String pwd, OrderId order) throws XmlBuildException {

        Document doc = newDocument();

        Element openPatRequest = createRequest(doc, OPEN_PATIENT, user, pwd);

        openPatRequest.appendChild(createPatientElement(doc, order.getPatientId()));

        openPatRequest.appendChild(createStudyElement(doc, order.getAccessionNumber()));

        doc.appendChild(openPatRequest);

        return serialize(doc);
    }


    /**
     * Same layout as the open-patient request, differing only in the ClosePatient event name.
     */
    public static String buildClosePatientRequest(String user, String pwd, OrderId order) throws XmlBuildException {

        Document doc = newDocument();

        Element closeRequest = createRequest(doc, CLOSE_PATIENT, user, pwd);

        closeRequest.appendChild(createPatientElement(doc, order.getPatientId()));

        closeRequest.appendChild(createStudyElement(doc, order.getAccessionNumber()));

        doc.appendChild(closeRequest);

        return serialize(doc);
    }


    public static String buildCloseRequest(String user, String pwd) throws XmlBuildException {

        Document doc = newDocument();

        Element request = createRequest(doc, CLOSE, user, pwd);

        doc.appendChild(request);

        return serialize(doc);
    }

    private static Element createStudyElement(Document doc, String accNumber) {

        Element studyElement = doc.createElement("Study");

        Element accNumberElement = doc.createElement("AccNumber");
        accNumberElement.appendChild(doc.createTextNode(accNumber));

        studyElement.appendChild(accNumberElement);
        return studyElement;

    }

    private static Element createPatientElement(Document doc, String patientId) {
        Element patientElement = doc.createElement("Patient");

        Element patientIdElement = doc.createElement("PatientID");
        patientIdElement.appendChild(doc.createTextNode(patientId));

        patientElement.appendChild(patientIdElement);
        return patientElement;
    }


    /**
     * A new factory and builder are created for every message; a ParserConfigurationException is
     * wrapped in XmlBuildException.
     */
    private static Document newDocument() throws XmlBuildException {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            return document;
        } catch (ParserConfigurationException e) {
            throw new XmlBuildException("Failed to generate XML", e);
        }
    }

    private static Element createAppMessage(Document doc, String event) {

        Element appMessage = doc.createElement("AppMessage");
        XmlUtilities.appendChildElement(doc, appMessage, event, "Event");

        return appMessage;
    }

    /**
     * User is appended after whatever createAppMessage added, so any child the caller appends
     * later follows User.
     */
    private static Element createRequest(Document doc, String event,
                                         final String userId, final String userPwd){
        Element appMessage = createAppMessage(doc, event);
        appMessage.appendChild(createUserElement(doc, userId, userPwd));
        return appMessage;
    }

    public static Element createUserElement(Document doc, String user, String pwd){
        Element userID=doc.createElement("UserID");
        // CDATA keeps characters such as < or & in the credentials from being written as entities,
        // and it gives maskPassword the fixed markers it searches for.
        userID.appendChild(doc.createCDATASection(user));

        Element pwdElement=doc.createElement("UserPwd");
        pwdElement.appendChild(doc.createCDATASection(pwd));

        Element userElement= doc.createElement("User");
        userElement.appendChild(userID);
        userElement.appendChild(pwdElement);

        return userElement;
    }


    public static String maskPassword(String xml){

        // Group 1 keeps the text up to the opening CDATA marker of UserPwd, group 3 keeps the
        // closing marker onward, and the password between them becomes five asterisks; a string
        // without that pattern comes back unchanged, and since the dots don't match line
        // terminators the match stays on one line.
        return xml.replaceAll("(.*<UserPwd><\\!\\[CDATA\\[)(.*)(\\]\\]></UserPwd>.*)", "$1*****$3");
    }

    private static String serialize(Document doc) throws XmlBuildException {

        try {
	    // Marks the document standalone before it is written, which the transformer reflects in
	    // the XML declaration.
	    doc.setXmlStandalone(true);
            DOMSource domSource = new DOMSource(doc);
            StringWriter stringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(stringWriter);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
	    // The output goes to a StringWriter, so this only sets the encoding named in the
	    // declaration; no byte encoding happens here.
	    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // No added whitespace, so the message is written without extra line breaks between
            // elements.
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            transformer.transform(domSource, streamResult);
            return stringWriter.toString();

        } catch (TransformerException e) {
            throw new XmlBuildException("Failed to generate XML", e);
        }
    }

    /**
     * Prints each message kind for fixed sample credentials and a stub OrderId, and also prints
     * the open-patient message after maskPassword.
     */
    public static void main(String[] args) throws XmlBuildException {

        String user = "sampleUser";
        String pwd = "123";

        String xml;
        xml = buildLoginRequest(user, pwd);
        System.out.println(xml);

        // logout
        xml = buildLogoutRequest(user, pwd);
        System.out.println(xml);


        OrderId orderId = new OrderId(){

            @Override
            public String getPatientId() {
                return "patienId 123";
            }

            @Override
            public String getAccessionNumber() {
                return "accNumber 123";
            }
        };

        xml = buildOpenPatientRequest(user, pwd, orderId);
        System.out.println(xml);
        System.out.println("\nOBFUSCATED"+ maskPassword(xml));


        xml = buildClosePatientRequest(user, pwd, orderId);
        System.out.println(xml);

        xml = buildCloseRequest(user, pwd);
        System.out.println(xml);


    }
}
