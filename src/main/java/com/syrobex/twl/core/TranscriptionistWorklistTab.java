/*
 * Assembles the worklist tab from the panel that ToTranscribePanelBuilder returns: its filter
 * panel and status area form a header above the scrollable table. The tab keeps that panel so it
 * can pass session closing and the transcription control on to it. getContainer hands out the
 * assembled component.
 */
package com.syrobex.twl.core;

import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.table.TranscriptionistWorklistPanelBuilderParameters;
import com.syrobex.twl.table.icon.WorkflowTranscriptionStateProducer;
import com.syrobex.twl.totranscribe.ToTranscribePanelBuilder;
import com.syrobex.twl.totranscribe.ToTranscribePanelInterface;
import com.syrobex.twl.workflow.mediator.TranscriptionControl;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The transcriptionist's worklist tab: the To Transcribe panel with its filters and status above
 * the table.
 */
public class TranscriptionistWorklistTab {

	private final ToTranscribePanelInterface mToTranscribePanel;
	private final JPanel mContainer;

	public TranscriptionistWorklistTab(final TranscriptionistDataService transcriptionistDataService,
			final ReservationManager reservationManager, final LocalTranscriptionStateTracker localTranscriptionStateTracker,
			final PreferenceNodeInterface preferences, final SessionIdTracker sessionIdTracker,
			final WorkflowTranscriptionStateProducer workflowTranscriptionStateProducer) {
		// All the services go in one parameters object. The returned panel supplies the filter
		// panel, status area and table used below.
		mToTranscribePanel = ToTranscribePanelBuilder.buildToTranscribePanel(new TranscriptionistWorklistPanelBuilderParameters(
				transcriptionistDataService, reservationManager, preferences, sessionIdTracker,
				localTranscriptionStateTracker, workflowTranscriptionStateProducer));

		// In the header the filters sit in the centre and take the width, and the status area sits
		// under them.
		JPanel header = new JPanel(new BorderLayout());
		header.add(mToTranscribePanel.getFilterPanel(), BorderLayout.CENTER);
		header.add(mToTranscribePanel.getStatusArea(), BorderLayout.SOUTH);
		mContainer = new JPanel(new BorderLayout());
		mContainer.add(header, BorderLayout.NORTH);
		// Only the table scrolls; the header stays fixed at the top of the container.
		mContainer.add(new JScrollPane(mToTranscribePanel.getTable()), BorderLayout.CENTER);
	}

	public Component getContainer() {
		return mContainer;
	}

	public void handleSessionClosed() {
		mToTranscribePanel.handleSessionClosed();
	}

	/**
	 * Passed straight to the panel; the tab keeps no reference to the control.
	 */
	public void setTranscriptionControl(final TranscriptionControl control) {
		mToTranscribePanel.setTranscriptionControl(control);
	}
}
