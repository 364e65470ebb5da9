/*
 * Builds the XML messages sent to the dictation system and parses the XML result messages it
 * returns. Request and InterruptDictation documents both start with a Version element of 1.0 and
 * are emitted as Windows-1252 text. Parsing first checks the version and then the Result root. It
 * requires user alias, subject ID and requisition, and maps the Result value to the status names
 * Dictated, Canceled and Suspended, the same names ComdicMessageParser accepts. Subclasses supply
 * createMessage by calling the static builders.
 */
package com.syrobex.rwl.integration.crescendo;

import XmlUtilities.XmlUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.integration.DictationMessageFactory;
import com.syrobex.rwl.integration.ThirdPartyMessageException;
import com.syrobex.rwl.integration.fileBased.DictationSystemMessage;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CrescendoMessageFactory implements DictationMessageFactory {

    /**
     * Takes two arguments, the status or verb first and the detail second. For example,
     * ("Completed", "missing user name") yields a sentence ending "was Completed in Crescendo
     * missing user name."
     */
    private static final String ERROR_FORMAT_STING = "MelvaVo detected that a dictation was %s in Crescendo %s.";

    /**
     * Result values accepted by parseMessage. Completed maps to Dictated, Suspended to Suspended
     * and Discarded to Canceled.
     */
    public static final String COMPLETED = "Completed";
    public static final String SUSPENDED = "Suspended";
    public static final String DISCARDED = "Discarded";

    public static final String PROMPT_STATE = "Prompt";
    public static final String COMPLETE_STATE = "Complete";
    public static final String SUSPEND_STATE = "Suspend";
    public static final String DISCARD_STATE = "Discard";

    public static void logWarning(String message) {
        DebugManager.getDefault().printWarning("Crescendo: " + message);
    }

    /**
     * Produces a Request root with Version, UserAlias, SubjectID and Requisition children, in that
     * order. appendChildElement takes the value before the element name. Any failure, including a
     * missing XML parser, is wrapped with its cause in ThirdPartyMessageException.
     */
    public static String buildRequestMessage(String userAlias, String patientId, String accessionNumber)
            throws ThirdPartyMessageException {
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            Element root = document.createElement("Request");
            document.appendChild(root);
            XmlUtilities.appendChildElement(document, root, getXmlFileFormatVersion(), "Version");
            XmlUtilities.appendChildElement(document, root, userAlias, "UserAlias");
            XmlUtilities.appendChildElement(document, root, patientId, "SubjectID");
            XmlUtilities.appendChildElement(document, root, accessionNumber, "Requisition");
            return XmlUtilities.emitXml(document, getEncoding());
        } catch (Exception e) {
            throw new ThirdPartyMessageException("Failed to generate XML", e);
        }
    }

    /**
     * Same structure as the request message: a Version child followed by a RequestedState child
     * holding the given string as given.
     */
    public static String buildInterruptMessage(String requestedState) throws ThirdPartyMessageException {
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            Element root = document.createElement("InterruptDictation");
            document.appendChild(root);
            XmlUtilities.appendChildElement(document, root, getXmlFileFormatVersion(), "Version");
            XmlUtilities.appendChildElement(document, root, requestedState, "RequestedState");
            return XmlUtilities.emitXml(document, getEncoding());
        } catch (Exception e) {
            throw new ThirdPartyMessageException("Failed to generate XML", e);
        }
    }

    /**
     * Checks run in a fixed order, so the first failing check decides the message: XML format,
     * version, root tag, user alias, subject ID, requisition and finally the Result value. A
     * document with a wrong or missing version is rejected as a version error even if its root is
     * not Result.
     */
    public static DictationSystemMessage parseMessage(InputStream inputStream) throws ThirdPartyMessageException {
        Element root;
        try {
            root = XmlUtilities.getRootElement(inputStream);
        } catch (Exception e) {
            throw new ThirdPartyMessageException("Message has incorrect XML format");
        }

        // validate XML format version
        String xmlFileFromatVersion = getXmlFileFormatVersion();
        // A missing Version child yields an empty string, which never equals "1.0".
        String version = getTextContent(root, "Version");
        if (!xmlFileFromatVersion.equals(version)) {
            throw new ThirdPartyMessageException(String.format(ERROR_FORMAT_STING, "processed",
                    "but received unsupported message version " + version));
        }

        if (!"Result".equals(root.getTagName())) {
            throw new ThirdPartyMessageException("Message has incorrect format");
        }

        // Reads a child element named Result beneath the root, which is itself named Result. This
        // value is used in error messages before it has been validated.
        String comradReportStatus = getTextContent(root, "Result");

        String userAlias = getTextContent(root, "UserAlias");
        if (StringUtils.isBlank(userAlias)) {
            throw new ThirdPartyMessageException(String.format(ERROR_FORMAT_STING, comradReportStatus,
                    "missing user name"));
        }

        String subjectId = getTextContent(root, "SubjectID");
        if (StringUtils.isBlank(subjectId)) {
            throw new ThirdPartyMessageException(String.format(ERROR_FORMAT_STING, comradReportStatus,
                    "missing patient ID"));
        }
        String accNbr = getTextContent(root, "Requisition");
        if (StringUtils.isBlank(accNbr)) {
            throw new ThirdPartyMessageException(String.format(ERROR_FORMAT_STING, comradReportStatus,
                    "missing accession number"));
        }

        // The requisition becomes the accession number and the subject ID becomes the patient ID
        // of the WorkflowItemId.
        WorkflowItemId id = new WorkflowItemId(accNbr, subjectId);
        // An unknown Result, such as "Pending", is rejected only after all three required fields
        // have passed.
        if (COMPLETED.equals(comradReportStatus)) {
            return new DictationSystemMessage("Dictated", id);
        } else if (DISCARDED.equals(comradReportStatus)) {
            return new DictationSystemMessage("Canceled", id);
        } else if (SUSPENDED.equals(comradReportStatus)) {
            return new DictationSystemMessage("Suspended", id);
        } else {
            throw new ThirdPartyMessageException(String.format(ERROR_FORMAT_STING, "processed",
                    "but message is unsupported"));
        }
    }

    private static String getXmlFileFormatVersion() {
        return "1.0";
    }

    private static String getEncoding() {
        return "Windows-1252";
    }

    /**
     * Returns the first matching child's value, or an empty string when none exists. This is
     * identical to ComdicMessageParser.getTextContent.
     */
    public static String getTextContent(Element root, String tagName) {
        ImmutableList<String> values = XmlUtilities.getChildElementValues(root, tagName);
        if (values.isEmpty()) {
            return "";
        }
        return values.get(0);
    }

}
