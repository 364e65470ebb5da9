/*
 * Builds and rebuilds a small Swing panel with a patient's name line, date of birth and patient
 * id. The order overload gets the three strings from a WorklistOrder through extractors. It adds
 * age and sex to the name and puts fallbacks in place of missing values, then hands off to the
 * string overload. That overload clears the panel and lays out three stacked rows plus a glue
 * cell, so each call fully replaces what the previous call showed. The age extractor is built with
 * the flag given to the constructor.
 */
package com.syrobex.rwl.workflow.patientrecord;

import DateUtilities.DicomAgeString;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.rwl.util.extractors.PatientAgeExtractor;
import com.syrobex.rwl.util.extractors.PatientDobComparableExtractor;
import com.syrobex.rwl.util.extractors.PatientNameExtractor;
import com.syrobex.rwl.util.extractors.PatientPropertyComparableExtractor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PatientDemographicPanel {

    private static final String LABEL_PATIENT_ID = "PID";
    private static final String LABEL_PATIENT_DOB = "DOB";

    /**
     * The quoted comma is a literal, so a date renders as full month name, two-digit day, comma
     * and four-digit year, e.g. "March 05, 2001".
     */
    private static final SimpleDateFormat DOB_FORMAT = new SimpleDateFormat("MMMM dd',' yyyy");

    /**
     * Passed to a new PatientAgeExtractor each time a name is built from an order.
     */
    private final boolean mPatientAgeQuerySupported;
    private final JComponent mComponent;

    public PatientDemographicPanel(boolean patientAgeQuerySupported) {
        mPatientAgeQuerySupported = patientAgeQuerySupported;
        // Created once; displayPatient only swaps its children, so the component returned by
        // getComponent stays valid across patients.
        mComponent = createPanel();
    }

    /**
     * Creates an empty panel to display patient demographic information.
     * @return an empty panel.
     */
    private static JComponent createPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setOpaque(false);
        return panel;
    }

    public JComponent getComponent() {
        return mComponent;
    }

    public void displayPatient(String patientName, String dateOfBirth, String patientId) {
        mComponent.removeAll();
        // Drops any fixed preferred size so the layout computes it again from the new rows.
        mComponent.setPreferredSize(null);

        buildPatientPanel(patientName, dateOfBirth, patientId);

        // Needed after removeAll and add so the container redraws and lays out its new children.
        mComponent.repaint();
        mComponent.revalidate();
    }
    
    public void displayPatient(WorklistOrder order) {
        // Each helper returns a non-null string, so the string overload never receives null from
        // this path.
        displayPatient(getPatientName(order, mPatientAgeQuerySupported), getPatientDateOfBirth(order), getPatientId(order));
    }

    private void buildPatientPanel(String patientName, String dateOfBirth, String patientId) {
        // One builder is reused for every cell; each add changes its location, and the first two
        // rows also get a 5-pixel bottom inset.
        GridBagBuilder builder = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.LINE_START);

        JComponent namePanel = KeyValuePanelFactory.buildTitlePanel(patientName);
        mComponent.add(namePanel, builder.setLocation(0, 0).setInsets(0, 0, 5, 0).getConstraints());

        JComponent dobPanel = KeyValuePanelFactory.buildKeyValuePanel(LABEL_PATIENT_DOB, dateOfBirth, false);
        mComponent.add(dobPanel, builder.setLocation(0, 1).setInsets(0, 0, 5, 0).getConstraints());

        JComponent patientIdPanel = KeyValuePanelFactory.buildKeyValuePanel(LABEL_PATIENT_ID, patientId, false);
        mComponent.add(patientIdPanel, builder.setLocation(0, 2).getConstraints());

        // add an empty panel to leave additional space to the south of the patient panel
        mComponent.add(Box.createGlue(), builder.setLocation(1, 3).setFill(GridBagConstraints.BOTH, 1, 1)
                .setAnchor(GridBagConstraints.NORTH).getConstraints());
    }

    /**
     * Builds the bracketed suffix for the name: with an extracted age and sex "F" it yields " ( "
     * + age + " F ) ", and with no sex just the age in brackets. It returns "" when no age is
     * extracted, even if the sex is known.
     */
    private static String getPatientAge(WorklistOrder order, boolean patientAgeQuerySupported) {
        String patientSex = null;
        
        // A missing patient only drops the sex; the order itself must not be null.
        WorklistPatient patient = order.getPatient();
        if(patient != null) {
            patientSex = (String) patient.getProperty(WorklistPatient.PatientSex);    
        }
        
        DicomAgeString patientAge = new PatientAgeExtractor(patientAgeQuerySupported).extractValue(order);

        if (patientAge == null) {
            return "";
        }

        return " ( " + patientAge + (patientSex != null ? " " + patientSex : "") +" ) ";
    }

    private static String getPatientName(WorklistOrder order, boolean patientAgeQuerySupported) {
        String patientName = (String) new PatientNameExtractor().extractValue(order);

        // can happen, at times.
        if (patientName == null) {
            patientName = "Unknown patient";
        }

        // E.g. a missing name with no extracted age yields exactly "Unknown patient".
        return patientName + getPatientAge(order, patientAgeQuerySupported);
    }

    private static String getPatientDateOfBirth(WorklistOrder order) {
        Date dob = (Date) new PatientDobComparableExtractor().extractValue(order);

        // A missing date of birth becomes an empty string instead of reaching the formatter.
        if (dob == null) {
            return "";
        }

        return DOB_FORMAT.format(dob);
    }

    private static String getPatientId(WorklistOrder order) {
        String patientId =
                (String) new PatientPropertyComparableExtractor(WorklistPatient.PatientId).extractValue(order);

        // Maps a missing id to "" like the other helpers, keeping the string overload free of
        // nulls.
        if (patientId == null) {
            return "";
        }

        return patientId;
    }
}
