/*
 * Writes a small XML event file into a configured directory each time an order is selected or
 * deselected. The constructor picks the open and close event names once, from the XML version in
 * the settings. Each handler first rejects orders with a blank accession number. It then asks
 * createOutputFile for a fresh file name and writes the accession number, patient id and event
 * name into it. A missing path or an XML write failure is logged rather than thrown, so callers
 * never see an exception from either handler.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.worklist.integration.OrderId;

import java.io.File;

public class ArsMetroEpicOrderListener extends OrderEventListener {
    public static final String STUDY_OPEN = "StudyOpen";
    public static final String STUDY_CLOSE = "StudyClose";

    public static final String PATIENT_OPEN = "PatientOpen";
    public static final String PATIENT_CLOSE = "PatientClose";

    private final XmlExportSettings settings;
    private String openEvent;
    private String closeEvent;

    public ArsMetroEpicOrderListener(XmlExportSettings settings) {
        this.settings = settings;

        // Version 2 selects the patient events; every other version value falls back to the study
        // events.
        if (this.settings.getXmlVersion() == 2) {
            this.openEvent = PATIENT_OPEN;
            this.closeEvent = PATIENT_CLOSE;
        }
        else {
            this.openEvent = STUDY_OPEN;
            this.closeEvent = STUDY_CLOSE;
        }
    }

    @Override
    public void onSelected(OrderId orderId) {

        if (!isCurrent(orderId))
            return;

        File outputFile = createOutputFile(openEvent);
        if (outputFile == null)
            return;

        try {
            EpicXmlWriter.writeXmlFile(outputFile, orderId.getAccessionNumber(), orderId.getPatientId(), openEvent);
        } catch (EpicXmlException e) {
            Log.exception("Failed to write XML for ArsMetroEpic integration in file: " + outputFile.getPath(), e);
        }
    }

    @Override
    public void onDeselected(OrderId orderId) {

        if (!isCurrent(orderId))
            return;

        File outputFile = createOutputFile(closeEvent);
        if (outputFile == null)
            return;

        try {
            // The close event goes through writeXmlFileForced, while onSelected writes the open
            // event with writeXmlFile.
            EpicXmlWriter.writeXmlFileForced(outputFile, orderId.getAccessionNumber(), orderId.getPatientId(), closeEvent);
        } catch (EpicXmlException e) {
            Log.exception("Failed to write XML for ArsMetroEpic integration in file: " + outputFile.getPath(), e);
        }
    }

    /**
     * Returns false and reports to the error logger, under the settings' context, when the
     * accession number is blank; both handlers then return without creating or writing a file.
     */
    private boolean isCurrent(OrderId orderId) {
        if (StringCheck.isStringBlank(orderId.getAccessionNumber())) {
            ErrorLogger.getInstance().reportMessage(settings.getContext(), "Ars Metro Epic RIS cannot handle studies without accession number.");
            return false;
        }
        return true;
    }

    /**
     * Returns null when the configured path is blank or does not exist, so both callers must check
     * the result before writing.
     */
    private File createOutputFile(String eventName) {

        if (StringCheck.isStringBlank(settings.getOutputFilePath())) {
            Log.error("Ars Metro Epic output path is empty. Please configure a path or disable the feature. The XML file will not be written.");
            return null;
        }

        File directory = new File(settings.getOutputFilePath());
        if (!directory.exists()) {
            Log.error("Ars Metro Epic output path " + settings.getOutputFilePath() + " does not exist. Please configure a path or disable the feature. The XML file will not be written.");
            return null;
        }

        File testFile;
        // The file name combines the event with the current millisecond time; if
        // epic_StudyOpen_1000.xml already exists, the loop tries epic_StudyOpen_1001.xml next, and
        // so on, until it finds an unused name.
        long time = System.currentTimeMillis();
        do {
            String filename = "epic_" + eventName + "_" + time + ".xml";
            testFile = new File(settings.getOutputFilePath(), filename);
            time++;
        } while (testFile.exists());

        return testFile;
    }
}
