/*
 * Parses a file-based dictation status message from an input stream into a DictationSystemMessage.
 * The root element must be FinishedReport, and its ResponseStatus child must be Dictated,
 * Suspended or Canceled. AccessionNbr and PatientID must be non-blank. The status string is passed
 * on unchanged, together with a WorkflowItemId built from the accession number and patient ID. Any
 * failure is reported as a ThirdPartyMessageException.
 */
package com.syrobex.rwl.integration.comdic;

import XmlUtilities.XmlUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.rwl.integration.ThirdPartyMessageException;
import com.syrobex.rwl.integration.fileBased.DictationSystemMessage;

import java.io.FileInputStream;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class ComdicMessageParser {

    private static final String RESPONSE_STATUS = "ResponseStatus";
    private static final String PATIENT_ID = "PatientID";
    private static final String ACCESSION_NBR = "AccessionNbr";
    private static final String FINISHED_REPORT = "FinishedReport";

    private static final String RESULT_DICTATED = "Dictated";
    private static final String RESULT_SUSPENDED = "Suspended";
    private static final String RESULT_CANCELED = "Canceled";

    public static DictationSystemMessage parse(FileInputStream inputStream) throws ThirdPartyMessageException {
        Element root;
        try {
            // Any parsing failure is turned into a single bad-format exception, so callers see one
            // exception type whatever went wrong.
            root = XmlUtilities.getRootElement(inputStream);
        } catch (Exception e) {
            throw new ThirdPartyMessageException("Received message with bad XML format.");
        }
        // The tag name is compared case-sensitively, so a root named finishedReport is rejected.
        if (!root.getTagName().equals(FINISHED_REPORT)) {
            throw new ThirdPartyMessageException("Received message must contain FinishedReport field.");
        }
        // A missing ResponseStatus comes back as an empty string, so it fails the check below with
        // the message "Received response status  is not supported".
        String comdicResponseStatus = getTextContent(root, RESPONSE_STATUS);
        // The comparison is exact and case-sensitive: "Suspended" passes, while "suspended" or "
        // Suspended" is rejected.
        if (!RESULT_DICTATED.equals(comdicResponseStatus)
                && !RESULT_CANCELED.equals(comdicResponseStatus)
                && !RESULT_SUSPENDED.equals(comdicResponseStatus)) {
            throw new ThirdPartyMessageException("Received response status " + comdicResponseStatus + " is not supported");
        }

        String accessionNbr = getTextContent(root, ACCESSION_NBR);
        if (StringUtils.isBlank(accessionNbr)) {
            throw new ThirdPartyMessageException("Received message with missing accession number.");
        }
        String patientId = getTextContent(root, PATIENT_ID);
        if (StringUtils.isBlank(patientId)) {
            throw new ThirdPartyMessageException("Received message with missing patient ID.");
        }

        // The accession number comes first in the WorkflowItemId constructor and the patient ID
        // second.
        WorkflowItemId id = new WorkflowItemId(accessionNbr, patientId);
        return new DictationSystemMessage(comdicResponseStatus, id);
    }

    public static String getEncoding() {
        return "Windows-1252";
    }

    /**
     * Returns the value of the first child element named tagName, or an empty string when there is
     * none. Later duplicates are ignored, so two AccessionNbr elements yield only the first.
     */
    public static String getTextContent(Element root, String tagName) {
        ImmutableList<String> values = XmlUtilities.getChildElementValues(root, tagName);
        if (values.isEmpty()) {
            return "";
        }
        return values.get(0);
    }

}
