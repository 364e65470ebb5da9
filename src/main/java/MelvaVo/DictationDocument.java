/*
 * Builds an XML command document whose root is "DictationData" and whose single "New" element
 * carries the dictation's UTC timestamp, user, PACS, patient, accession and modality. Optional
 * study and patient details are added later through the setters, which all write under that same
 * "New" element.
 */
package MelvaVo;

import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

/**
 * XML document holding the dictation data of a study.
 */
public final class DictationDocument extends CommandXml {
    /**
     * The "New" element that the constructor and every setter add children to, so child order
     * follows call order.
     */
    private final Element newNode;

    public DictationDocument(Date date, String userId, String pacsId, String patientId, String accession,
                             String modality) throws ParserConfigurationException {
        super("DictationData");

        newNode = addChildElement("New");
        addChildToElement(newNode, "UTCDateTime", PeerVueMessage.formatUtcDateTime(date));
        addChildToElement(newNode, "UserID", userId);
        addChildToElement(newNode, "PacsID", pacsId);
        addChildToElement(newNode, "PatientID", patientId);
        addChildToElement(newNode, "AccessionNumber", accession);
        addChildToElement(newNode, "Modality", modality);
    }

    /**
     * Stamps the dictation with the current time, then delegates to the full constructor.
     */
    public DictationDocument(String userId, String pacsId, String patientId, String accession, String modality)
            throws ParserConfigurationException {
        this(new Date(), userId, pacsId, patientId, accession, modality);
    }

    /**
     * None of the setters removes an earlier child, so each call only adds another element under
     * "New".
     */
    public void setInstitutionName(String institutionName) {
        addChildToElement(newNode, "InstitutionName", institutionName);
    }

    public void setStudyUid(String studyUid) {
        addChildToElement(newNode, "StudyUID", studyUid);
    }

    public void setStudyId(String studyId) {
        addChildToElement(newNode, "StudyID", studyId);
    }

    public void setStudyDescription(String studyDescription) {
        addChildToElement(newNode, "StudyDescription", studyDescription);
    }

    public void setReferringPhysician(String refPhysician) {
        addChildToElement(newNode, "ReferringPhysician", refPhysician);
    }

    public void setPatientName(String patientName) {
        addChildToElement(newNode, "PatientName", patientName);
    }

    public void setDob(String dob) {
        addChildToElement(newNode, "DOB", dob);
    }

    public void setSex(String sex) {
        addChildToElement(newNode, "Sex", sex);
    }
}
