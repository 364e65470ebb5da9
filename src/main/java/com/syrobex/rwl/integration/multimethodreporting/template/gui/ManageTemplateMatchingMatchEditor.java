/*
 * Builds a modal dialog that lists the chosen template names and offers one input per matching
 * criterion, each paired with its label by index. Every input reports its edits to a listener that
 * re-checks all inputs, so OK is enabled only while at least one criterion is changed. show blocks
 * on the modal dialog and, only when it was closed through OK, passes the rows to applyChanges.
 * applyChanges collects the changed values into one MatchEditorResult and lets each changed input
 * write it into each row, returning just the rows that differed.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;

import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Modality;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Organization;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal editor of the matching criteria (organization, modality, study description) of the
 * selected template rows. Only the criteria that the user changes are written into the rows.
 */
public class ManageTemplateMatchingMatchEditor {

    private final EnhancedDialog mDialog;
    private final OrganizationDropDown mOrganizationField = new OrganizationDropDown();
    private final ModalityDropDown mModalityField = new ModalityDropDown();
    private final StudyDescriptionDefaultTextField mStudyDescriptionField = new StudyDescriptionDefaultTextField(
            "<Study Description>");
    /**
     * The order here must match the labels array in the constructor, because the layout loop pairs
     * labels[i] with mFields[i].
     */
    private final ManageTemplateMatchingMatchEditorMatchEditorField[] mFields = {
        mOrganizationField, mModalityField, mStudyDescriptionField };
    private final JButton mOkButton;
    /**
     * Becomes true only in the dialog's overridden ok(); cancelling leaves it false, and show
     * resets it before each display.
     */
    private boolean mAccepted;

    public ManageTemplateMatchingMatchEditor(Window owner, List<String> templateNames, boolean publicTemplates) {
        // The true flag makes the dialog modal, which is why setVisible in show does not return
        // until the dialog is disposed.
        mDialog = new EnhancedDialog(owner, "Edit Template Matching", true) {
            @Override
            public void ok() {
                mAccepted = true;
                dispose();
            }
        };
        mOkButton = new JButton(new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e) {
                // Goes through the overridden ok() rather than disposing directly, so mAccepted is
                // set before the dialog closes.
                mDialog.ok();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                mDialog.cancel();
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagBuilder gbb = new GridBagBuilder().setAnchor(GridBagConstraints.WEST).setInsets(2, 2, 2, 2);
        int row = 0;
        panel.add(new JLabel("Templates:"), gbb.setLocation(0, row).setSize(2, 1).getConstraints());
        // Fill BOTH with weights of 1.0 lets the template list take any extra space when the
        // dialog is resized.
        panel.add(new JScrollPane(new JList(templateNames.toArray())), gbb.setLocation(0, ++row).setSize(2, 1)
                .setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
        if (publicTemplates) {
            // The row counter advances only for public templates, so the criterion rows below
            // shift down by one when the notice is shown.
            panel.add(new JLabel("Public templates are shared: their changes apply to all users."), gbb
                    .setLocation(0, ++row).setSize(2, 1).setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());
        }
        String[] labels = { "Organization:", "Modality:", "Study Description:" };
        for (int i = 0; i < mFields.length; i++) {
            panel.add(new JLabel(labels[i]), gbb.setLocation(0, ++row).setSize(1, 1)
                    .setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());
            panel.add(mFields[i].getComponent(), gbb.setLocation(1, row).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                    .getConstraints());
            // Each edit re-evaluates all inputs, so OK turns off again if the user reverts every
            // change.
            mFields[i].addChangeListener(new ManageTemplateMatchingMatchEditorMatchEditorFieldChangeListener() {
                public void valueChanged() {
                    updateOkButton();
                }
            });
        }
        JPanel buttons = new JPanel();
        buttons.add(mOkButton);
        buttons.add(cancelButton);
        mDialog.getContentPane().add(panel, BorderLayout.CENTER);
        mDialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Sets the enabled state before the dialog is first shown, since no change event has fired
        // yet.
        updateOkButton();
        // Packing first gives the dialog its final size, which setLocationRelativeTo needs to
        // center it on the owner.
        mDialog.pack();
        mDialog.setLocationRelativeTo(owner);
    }

    private void updateOkButton() {
        mOkButton.setEnabled(isAnyFieldChanged());
    }

    private boolean isAnyFieldChanged() {
        for (ManageTemplateMatchingMatchEditorMatchEditorField field : mFields) {
            if (field.isChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the editor until it is closed.
     *
     * @return the rows that the accepted changes modified; none when cancelled.
     */
    public List<ManageTemplateRow> show(List<ManageTemplateRow> rows) {
        // Cleared so that an acceptance from an earlier display of the same editor does not count.
        mAccepted = false;
        mDialog.setVisible(true);
        if (!mAccepted) {
            return Collections.emptyList();
        }
        return applyChanges(rows);
    }

    List<ManageTemplateRow> applyChanges(List<ManageTemplateRow> rows) {
        // Only changed criteria are set in the result; for example, if only the modality was
        // edited, the result carries just the modality and the other fields are skipped for every
        // row.
        MatchEditorResult result = new MatchEditorResult();
        if (mOrganizationField.isChanged()) {
            result.setOrganization((Organization) mOrganizationField.getValue());
        }
        if (mModalityField.isChanged()) {
            result.setModality((Modality) mModalityField.getValue());
        }
        if (mStudyDescriptionField.isChanged()) {
            result.setStudyDescription(mStudyDescriptionField.getValue());
        }
        List<ManageTemplateRow> updatedRows = new ArrayList<ManageTemplateRow>();
        for (ManageTemplateRow row : rows) {
            boolean updated = false;
            for (ManageTemplateMatchingMatchEditorMatchEditorField field : mFields) {
                if (!field.isChanged()) {
                    continue;
                }
                ManageTemplateMatchingMatchEditorModifiableField modifiableField = field.getModifiableField(row, result);
                // A row that already holds the new value reports no modification, so it is neither
                // changed nor returned.
                if (modifiableField.isModified()) {
                    modifiableField.applyChange();
                    updated = true;
                }
            }
            if (updated) {
                // A row is added once, however many of its criteria were modified.
                updatedRows.add(row);
            }
        }
        return updatedRows;
    }
}
