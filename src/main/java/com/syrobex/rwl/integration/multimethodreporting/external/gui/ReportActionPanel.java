/*
 * Lays out the report action buttons in one row: a stretching glue, then Sign, then the optional
 * Save Draft and Send to Transcriptionist buttons, each 40 px from the one before. The actions
 * come from the constructor, and getComponent builds a new panel on each call.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ReportActionPanel {

    private final Action mSignAction;
    private final Action mSendToTranscriptionistAction;
	/**
	 * May be null, in which case its button is left out.
	 */
	private final Action mSaveDraftAction;

    public ReportActionPanel(final Action sendToTranscriptionistAction, final Action signAction, final Action saveDraftAction) {
        mSendToTranscriptionistAction = sendToTranscriptionistAction;
        mSignAction = signAction;
		mSaveDraftAction = saveDraftAction;
    }

    public JPanel getComponent() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagBuilder builder = new GridBagBuilder();
        int column = 0;
        // The glue in column 0 takes all extra width, pushing the buttons to the right edge.
        addHorizontalGlue(panel, builder, column++, 1);
        panel.add(new JButton(mSignAction), builder.setLocation(column++, 1).getConstraints());
		
		// Columns advance only when a button is added, so the buttons never leave gaps, e.g.
		// without Save Draft the transcription button sits in column 2.
		if(mSaveDraftAction != null) {
			panel.add(new JButton(mSaveDraftAction), builder.setLocation(column++, 1).setInsets(0, 40, 0, 0).getConstraints());
		}
		
		if(mSendToTranscriptionistAction != null) {
			panel.add(new JButton(mSendToTranscriptionistAction), builder.setLocation(column++, 1).setInsets(0, 40, 0, 0).getConstraints());
		}

        return panel;
    }

    private void addHorizontalGlue(JPanel panel, GridBagBuilder builder, int column, int row) {
        // weightx 1 with fill BOTH makes the glue the only column that grows.
        panel.add(Box.createHorizontalGlue(), builder.setFill(GridBagConstraints.BOTH, 1, 0)
                .setLocation(column, row).getConstraints());
    }

}
