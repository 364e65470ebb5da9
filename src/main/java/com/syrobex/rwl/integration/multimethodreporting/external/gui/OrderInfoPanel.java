/*
 * Shows the current order's patient name with sex and age, date of birth, patient ID and accession
 * numbers. getComponent builds the panel and keeps the value text components in fields, and
 * replaceOrderInfo rewrites those texts. getComponent has to run before replaceOrderInfo, since
 * the fields are null until then. Each getComponent call builds a new panel and repoints the
 * fields, so only the most recently built panel is updated.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.rwl.integration.multimethodreporting.OrderInfo;
import com.syrobex.rwl.integration.multimethodreporting.PersonName;
import com.syrobex.rwl.orderlinking.ui.AccessionNumbersScrollPane;
import com.syrobex.rwl.todo.previewpanel.PatientDemographicPanel;
import com.syrobex.rwl.util.extractors.PatientNameExtractor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class OrderInfoPanel {
    private JTextComponent mPatientNameLabel;
    private JTextComponent mDobLabel;
    private JTextComponent mPidLabel;
    private AccessionNumbersScrollPane mAccessionNumbersScrollPane;

    private final String EMPTY_ORDER_MESSAGE = "There is no order being dictated at this time";

    public JPanel getComponent() {
        mAccessionNumbersScrollPane = new AccessionNumbersScrollPane();

        JPanel outerPanel = new JPanel(new GridBagLayout());

        JPanel dobPanel = KeyValuePanelFactory.buildKeyValuePanel("Date of Birth", "-", false);
        // The value component is taken at index 1 of the key/value panel and cast; the cast throws
        // if it is not a JTextComponent.
        mDobLabel = (JTextComponent)dobPanel.getComponent(1);

        JPanel pidPanel = KeyValuePanelFactory.buildKeyValuePanel("Patient ID", "-", false);
        mPidLabel = (JTextComponent)pidPanel.getComponent(1);

        JPanel accNumberPanel = AccessionNumbersScrollPane.createAccessionNumberPanel(mAccessionNumbersScrollPane,
                "Accession Number(s)");
        JPanel namePanel = KeyValuePanelFactory.buildTitlePanel("-");
        // A title panel holds its text at index 0, unlike the key/value panels above.
        mPatientNameLabel = (JTextComponent)namePanel.getComponent(0);

        // Rows 0 to 3 in column 0, anchored top-left with a 5 px top inset; the glue in column 1
        // takes weightx 1 so extra width goes there and the rows stay at the left.
        GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST).setInsets(5, 0, 0, 0);

        outerPanel.add(namePanel, builder.setLocation(0, 0).getConstraints());
        outerPanel.add(dobPanel, builder.setLocation(0, 1).getConstraints());
        outerPanel.add(pidPanel, builder.setLocation(0, 2).getConstraints());
        outerPanel.add(accNumberPanel, builder.setLocation(0, 3).getConstraints());

        outerPanel.add(Box.createHorizontalGlue(), builder.setLocation(1, 0)
                .setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        // Starts in the no-order state so the panel never shows the "-" placeholders without the
        // message.
        replaceOrderInfo(null);

        return outerPanel;
    }

    public void replaceOrderInfo(OrderInfo info) {
        if (info == null) {
            // With no order, the name label shows the message followed by a single space (message
            // + " " + ""), birth date and ID show "-", and the accession list holds one "-".
            replaceTexts(EMPTY_ORDER_MESSAGE, "", "-", "-", Lists.newArrayList("-"));
        } else {
            Date date = info.getDob();
            String dob = date == null ? "-" : PatientDemographicPanel.DOB_FORMAT.format(date);
            // Sex/age, patient ID and accession numbers are passed unchanged; a null sex/age
            // string would appear as "null" after the name through string concatenation.
            replaceTexts(extractPatientNameString(info), info.getSexAgeString(), dob, info.getPatientId(),
                    info.getAccessionNumbers());
        }
    }

    private String extractPatientNameString(OrderInfo info) {
        PersonName pName = info.getPatientName();
        // A missing patient name shows "-"; otherwise first, middle and last name are rebuilt as a
        // WorklistPersonName for the shared formatter.
        return pName == null ? "-" : PatientNameExtractor.formatWorklistPersonName(new WorklistPersonName(pName
                .getFirstName(), pName.getMiddleName(), pName.getLastName()));
    }

    private void replaceTexts(String patient, String sexAge, String dob, String pid, List accessionNumbers) {
        // Name and sex/age share one label, e.g. patient "A" and sexAge "B" give "A B".
        mPatientNameLabel.setText(patient + " " + sexAge);
        mDobLabel.setText(dob);
        mPidLabel.setText(pid);
        mAccessionNumbersScrollPane.setAccessionNumbers(accessionNumbers);
    }
}
