/*
 * Builds a flat XML message for one worklist item and returns it as Windows-1252 bytes, leaving
 * only the root element name to subclasses. createMessage takes the accession number and study
 * instance UID from the item id and loads the order through the data provider. It gathers every
 * field before creating the document, then writes one child per scalar field and one child per
 * study description and per modality. The same encoding names the serialized XML and converts it
 * to bytes.
 */
package com.syrobex.rwl.integration.comdic;

import XmlUtilities.XmlUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.integration.DictationMessageFactory;
import com.syrobex.rwl.integration.ThirdPartyMessageException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ComdicMessageFactory implements DictationMessageFactory {
    private final ComdicDataProvider mDataProvider;
    private final UniversalWorkflowItemId mUwii;

    /**
     * No null checks here; both values are first used in createMessage.
     */
    public ComdicMessageFactory(ComdicDataProvider dataProvider, UniversalWorkflowItemId uwi) {
        mDataProvider = dataProvider;
        mUwii = uwi;
    }

    /**
     * Element names of the message. They are written in the order createMessage uses, not in
     * declaration order.
     */
    private static final String ACCESSION_NBR = "AccessionNbr";
    private static final String PATIENT_ID = "PatientID";
    private static final String PATIENT_LOCATION = "PatientLocation";
    private static final String PATIENT_CLASS = "PatientClass";
    private static final String STUDY_DATE = "StudyDate";
    private static final String STUDY_DESCRIPTION = "StudyDescription";
    private static final String MODALITY = "Modality";
    private static final String ORDER_ID = "OrderID";
    private static final String PRIORITY = "Priority";
    private static final String REQUESTING_PHYSICIAN_NAME = "RequestingPhysicianName";

    @Override
    public byte[] createMessage() throws Exception {

        // Read before the accession check and later sent as OrderID, so the order id field carries
        // the study instance UID.
        String studyInstanceUid = mUwii.getStudyInstanceUid();

        String accessionNumber = mUwii.getAccessionNumber();
        // A missing accession number fails before any query is made.
        if (accessionNumber == null) {
            throw new ThirdPartyMessageException("Accession number is missing.");
        }

        WorklistOrder order = mDataProvider.getOrder(accessionNumber);
        if (order == null) {
            throw new ThirdPartyMessageException("No unique order for accession number " + accessionNumber);
        }

        // All fetches run outside the try block, so data provider failures propagate unwrapped
        // rather than as ThirdPartyMessageException. The order's patient must be present.
        String patientID = order.getPatient().getPatientId();
        String patientClass = mDataProvider.fetchPatientClass(order);
        String patientLocation = mDataProvider.fetchPatientLocation(order);
        String referringPhysicianName = mDataProvider.fetchRequestingPhysicianName(order);
        String orderID = studyInstanceUid;

        ImmutableList<String> studyDescriptions = mDataProvider.fetchStudyDescriptions(order);
        String studyDate = mDataProvider.fetchStudyDate(order);
        ImmutableList<String> modalities = mDataProvider.fetchModalities(order);
        String priority = mDataProvider.fetchPriority(order);

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            Element root = document.createElement(getRootName());
            document.appendChild(root);

            XmlUtilities.appendChildElement(document, root, accessionNumber, ACCESSION_NBR);
            XmlUtilities.appendChildElement(document, root, patientID, PATIENT_ID);
            XmlUtilities.appendChildElement(document, root, patientClass, PATIENT_CLASS);
            XmlUtilities.appendChildElement(document, root, patientLocation, PATIENT_LOCATION);
            XmlUtilities.appendChildElement(document, root, priority, PRIORITY);
            XmlUtilities.appendChildElement(document, root, referringPhysicianName, REQUESTING_PHYSICIAN_NAME);
            XmlUtilities.appendChildElement(document, root, orderID, ORDER_ID);
            // Each value becomes its own sibling element: two descriptions give two
            // StudyDescription elements, and an empty list gives none.
            for (String studyDescription : studyDescriptions) {
                XmlUtilities.appendChildElement(document, root, studyDescription, STUDY_DESCRIPTION);
            }
            XmlUtilities.appendChildElement(document, root, studyDate, STUDY_DATE);
            for (String modality : modalities) {
                XmlUtilities.appendChildElement(document, root, modality, MODALITY);
            }

            // The same charset name goes to serialization and to getBytes, so the bytes match the
            // encoding the XML is emitted with. getBytes replaces characters that Windows-1252
            // cannot represent instead of failing.
            String encoding = getEncoding();
            String xmlMessage = XmlUtilities.emitXml(document, encoding);

            byte[] messageBytes = xmlMessage.getBytes(encoding);

            return messageBytes;
        } catch (Exception e) {
            throw new ThirdPartyMessageException("Failed to generate XML", e);
        }
    }

    /**
     * Name of the document element, supplied by each message type.
     */
    public abstract String getRootName();

    /**
     * Static and fixed, so every subclass emits Windows-1252.
     */
    public static String getEncoding() {
        String encoding = "Windows-1252";
        return encoding;
    }
}
