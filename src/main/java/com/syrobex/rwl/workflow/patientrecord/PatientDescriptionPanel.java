/*
 * Joins the demographic panel with a container that a PatientRecordPanelExtender fills with extra
 * components for the patient on display. The two are stacked in one column, with vertical glue
 * below taking the spare height. Each displayPatient call first updates the demographics. It then
 * empties the extension container and gives the extender the patient id, the order when there is
 * one, and a callback object that adds components to that container. The string overload passes an
 * absent order, the order overload a present one.
 */
package com.syrobex.rwl.workflow.patientrecord;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.base.Optional;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.feature.PatientDescriptionDisplayContainer;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PatientDescriptionPanel {

    private final PatientDemographicPanel mPatientDemographicPanel;
    private final PatientRecordPanelExtender mPatientRecordPanelExtender;
    private final JComponent mExtensionContainer;
    private final JComponent mComponent;
    
    public PatientDescriptionPanel(
            boolean patientAgeQuerySupported,
            PatientRecordPanelExtender patientRecordPanelExtender) {

        mPatientDemographicPanel = new PatientDemographicPanel(patientAgeQuerySupported);
        mPatientRecordPanelExtender = patientRecordPanelExtender;
        // Non-opaque like the outer panel, so the parent's background shows behind extension
        // components.
        mExtensionContainer = new JPanel(new GridBagLayout());
        mExtensionContainer.setOpaque(false);
        mComponent = createPanel(mPatientDemographicPanel, mExtensionContainer);
    }

    /**
     * Creates a display panel containing the specified extension container.
     */
    private static JComponent createPanel(PatientDemographicPanel patientDemographicPanel, JComponent extensionContainer) {

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setOpaque(false);

        // Horizontal fill with x-weight 1 stretches both rows to the panel width without giving
        // them extra height.
        GridBagBuilder builder = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1, 0);

        panel.add(patientDemographicPanel.getComponent(), builder.setLocation(0, 0).setInsets(0, 0, 5, 0).getConstraints());
        panel.add(extensionContainer, builder.setLocation(0, 1).getConstraints());

        // Glue with both weights 1 takes the leftover height, so the two rows above stay at the
        // top.
        panel.add(Box.createVerticalGlue(), builder.setLocation(0, 2).setFill(GridBagConstraints.BOTH, 1, 1).getConstraints());

        return panel;
    }

    public JComponent getComponent() {
        return mComponent;
    }
    
    public void displayPatient(String patientName, String dateOfBirth, String patientId) {
        
        mPatientDemographicPanel.displayPatient(patientName, dateOfBirth, patientId);
        // Only strings are known here, so the extender gets an absent order and the same patientId
        // shown in the id row.
        extendPatientDescriptionDisplay(patientId, Optional.<WorklistOrder> absent());
    }

    /**
     * Display patient information from an order, and give a chance for API extensions to act.
     * @param orderData data from the current order.
     */
    public void displayPatient(WorklistOrder orderData) {
        
        // orderData must be non-null: it is read here and again just below.
        mPatientDemographicPanel.displayPatient(orderData);
        // The demographic panel tolerates a missing patient, so a null patient id is passed on in that case.
        String patientId = orderData.getPatient() == null ? null : orderData.getPatient().getPatientId();
        extendPatientDescriptionDisplay(patientId, Optional.of(orderData));
    }

    /**
     * @param orderData should be absent iff the patient information is not based on an order.
     */
    private void extendPatientDescriptionDisplay(String patientId, Optional<WorklistOrder> orderData) {

        // Emptied first so components added for the previous patient do not remain beside the new
        // ones.
        mExtensionContainer.removeAll();

        PatientDescriptionDisplayContainer container = createDisplayContainer(mExtensionContainer);
        // The extender adds its components through the container, which puts them straight into
        // mExtensionContainer.
        mPatientRecordPanelExtender.extendPatientDescriptionDisplay(patientId, orderData, container);

        // Done after the extender returns, so everything it added is laid out in one pass.
        mExtensionContainer.repaint();
        mExtensionContainer.revalidate();
    }

    private static PatientDescriptionDisplayContainer createDisplayContainer(final JComponent extensionContainer) {
        return new PatientDescriptionDisplayContainer() {
            
            @Override
            public void addComponent(JComponent component) {
                
                GridBagBuilder builder = new GridBagBuilder();
                // A y of GridBagConstraints.RELATIVE puts each component on the row after the last
                // one added, so components stack top to bottom in call order, each with weight 1
                // both ways to share extra space.
                extensionContainer.add(component, builder.setLocation(0, GridBagConstraints.RELATIVE).setFill(
                        GridBagConstraints.BOTH, 1, 1).getConstraints());
            }
        };
    }
}
