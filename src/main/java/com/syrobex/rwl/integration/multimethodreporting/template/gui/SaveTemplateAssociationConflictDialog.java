/*
 * Shows a modal warning that lists the rows another user changed, and lets the caller choose to
 * override them, discard the changes or cancel. The constructor lays out the panel once.
 * showDialog() centers the window, then blocks in setVisible(true) until one of the three buttons
 * records an Answer and disposes the dialog, and finally returns that Answer. The grid puts the
 * icon in column 1 and the message across columns 2 to 4, with one line per conflicting row below
 * it and the buttons after the last of those lines.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.rwl.integration.multimethodreporting.template.ManageTemplateUtils;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ModalityRenderer;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociation;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Dialog to display detected conflicts when saving the template associations as displayed
 * in the template management GUI.
 */
public class SaveTemplateAssociationConflictDialog extends EnhancedDialog {

    public enum Answer { OVERRIDE, DISCARD, CANCEL }

    /**
     * Loaded once for the class and shared by every dialog instance.
     */
    private static final ImageIcon WARNING_ICON = DesktopUtilitiesGuiCache.loadImage("warning.png");

    /**
     * Only the values are shown, in the map's iteration order; the keys are never read.
     */
    private final Map<String, ManageTemplateRow> mConflictingRows;
    private final int INSET = 7;
    private final int LARGE_INSET = 10;
    /**
     * Set just before dispose by ok(), discard() or cancel(); it stays null if the dialog closes
     * without any of them running.
     */
    private Answer mAnswer;

    /**
     * Create a new dialog with the rows that should be shown in the warning.
     * @param parent dialog that creates this dialog.
     * @param conflictingRows the conflicting rows.
     */
    public SaveTemplateAssociationConflictDialog(EnhancedDialog parent, Map<String, ManageTemplateRow> conflictingRows) {
        super(parent, "Conflict while saving template associations", true);
        mConflictingRows = conflictingRows;
        getContentPane().add(buildMainPanel());
        setResizable(false);
        pack();
    }

    private JPanel buildMainPanel() {
        GridBagBuilder gridBagBuilder = new GridBagBuilder();
        JPanel mainPanel = new JPanel(new GridBagLayout());

        // Row 1 holds the icon and the message; the post-increment below moves to row 2 for the
        // first conflicting line.
        int row = 1;
        JLabel warningIcon = new JLabel(WARNING_ICON);
        warningIcon.setVerticalAlignment(SwingConstants.TOP);
        gridBagBuilder = gridBagBuilder.setInsets(LARGE_INSET, LARGE_INSET, LARGE_INSET, LARGE_INSET);
        mainPanel.add(warningIcon, gridBagBuilder.setLocation(1, row).getConstraints());

        gridBagBuilder = gridBagBuilder.setInsets(LARGE_INSET, 0, LARGE_INSET, LARGE_INSET);
        mainPanel.add(buildMessageArea(), gridBagBuilder.setLocation(2, row++).setSize(3, 1).getConstraints());

        gridBagBuilder = gridBagBuilder.setInsets(1, INSET, 1, INSET).setFill(GridBagConstraints.BOTH, 1., 1.);
        // Returns the first free row. With three conflicts the lines occupy rows 2, 3 and 4 and 5
        // is returned; with none, the buttons land on row 2.
        row = addConflictingRows(mainPanel, gridBagBuilder, 2, row);

        gridBagBuilder = gridBagBuilder.setInsets(LARGE_INSET, LARGE_INSET, LARGE_INSET, LARGE_INSET)
            .setAnchor(GridBagConstraints.SOUTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1., 0.);
        JButton okButton = buildOkButton();
        JPanel buttonsSection = new JPanel(new FlowLayout(FlowLayout.RIGHT, LARGE_INSET, LARGE_INSET));
        buttonsSection.add(okButton);
        buttonsSection.add(buildDiscardButton());
        buttonsSection.add(buildCancelButton());
        // Spans all four columns; the insets and fill set in this chain replace the ones
        // configured just above, for this component only.
        mainPanel.add(buttonsSection, gridBagBuilder.setLocation(1, row).setSize(4, 1).setInsets(LARGE_INSET, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL, 1., 0.).getConstraints());
        // Pressing Enter activates the Override button.
        getRootPane().setDefaultButton(okButton);

        return mainPanel;
    }

    private JTextArea buildMessageArea() {
        JTextArea messageField = new JTextArea();
        messageField.setEditable(false);
        messageField.append("The following template matching criteria have been modified by another user:");
        messageField.setOpaque(false);
        return messageField;
    }

    /**
     * Adds three labels per row at columns startX to startX + 2 (template name, modality text and
     * procedure description), then returns the row after the last one filled.
     */
    private int addConflictingRows(JPanel mainPanel, GridBagBuilder gridBagBuilder, int startX, int startY) {
        int x = startX;
        int y = startY;
        
        for (ManageTemplateRow row : mConflictingRows.values()) {
            TemplateAssociation templateAssociation = row.getPreferenceObjects().getTemplateAssociation();
            gridBagBuilder = gridBagBuilder.setInsets(1, INSET, 1, INSET);
            mainPanel.add(new JLabel(row.getTemplateName()), gridBagBuilder.setLocation(x, y).getConstraints());
            mainPanel.add(new JLabel(ModalityRenderer.toString(ManageTemplateUtils.getModality(templateAssociation))), gridBagBuilder.setLocation(x + 1, y).getConstraints());
            mainPanel.add(new JLabel(ManageTemplateUtils.getProcedureDescription(templateAssociation)), gridBagBuilder.setLocation(x + 2, y).getConstraints());

            y++;
        }

        return y;

    }

    /**
     * Labelled Override but wired to ok(), so the OVERRIDE answer and the default button share one
     * path.
     */
    private JButton buildOkButton() {
        JButton ok = new JButton("Override");
        ok.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        return ok;
    }

    private Component buildDiscardButton() {
        JButton discard = new JButton("Discard changes");
        discard.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                discard();
            }
        });
        return discard;
    }

    private JButton buildCancelButton() {
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        return cancel;
    }

    /** {@inheritDoc} */
    @Override
    public void ok() {
        // The answer must be stored before dispose so that showDialog can return it once
        // setVisible unblocks.
        mAnswer = Answer.OVERRIDE;
        dispose();
    }

    private void discard() {
        mAnswer = Answer.DISCARD;
        dispose();
    }

    /** {@inheritDoc} */
    @Override
    public void cancel() {
        mAnswer = Answer.CANCEL;
        dispose();
    }

    /**
     * Display the dialog.
     * @param parent the parent dialog.
     * @return the answer to this dialog, i.e. OVERRIDE, DISCARD or CANCEL.
     */
    public Answer showDialog(EnhancedDialog parent) {
        // Packs again and centers either on the screen or on the given parent, which may differ
        // from the parent passed to the constructor.
        pack();
        if (parent == null) {
            GuiUtilities.centerWindow(this);
        } else {
            GuiUtilities.centerWindowOnParent(parent, this);
        }
        // Blocks until the dialog is hidden or disposed, since it is modal; mAnswer is read only
        // afterwards.
        setVisible(true);
        return mAnswer;
    }
}
