/*
 * Builds the transcriptionist worklist tab from the data service, reservation manager, local state
 * tracker, preferences, session tracker and state producer, and exposes the tab's container as an
 * AWT component. The tab is created once in the constructor and never replaced, so every public
 * method forwards to the same instance the UI shows, including session close and transcription
 * control.
 */
package com.syrobex.twl.core;

import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.table.icon.WorkflowTranscriptionStateProducer;
import com.syrobex.twl.workflow.mediator.TranscriptionControl;

import java.awt.Component;

public class TranscriptionistWorklist {

	/**
	 * Name given to the tab's container component, so that component can be found through
	 * Component.getName().
	 */
	public static final String TRANSCRIPTIONIST_WORKLIST_TAB_NAME_PROPERTY = "TranscriptionistWorklistTab";

	private final TranscriptionistWorklistTab mTranscriptionistWorklistTab;

	/**
	 * Constructor for TranscriptionistWorklist class
	 */
	public TranscriptionistWorklist(final TranscriptionistDataService transcriptionistDataService, final ReservationManager reservationManager,
			final LocalTranscriptionStateTracker localTranscriptionStateTracker, final PreferenceNodeInterface preferences, final SessionIdTracker sessionIdTracker,
			final WorkflowTranscriptionStateProducer workflowTranscriptionStateProducer) {

		mTranscriptionistWorklistTab = new TranscriptionistWorklistTab(transcriptionistDataService, reservationManager, localTranscriptionStateTracker, preferences, sessionIdTracker,
				workflowTranscriptionStateProducer);
		// Names the container returned by getContainer, not the tab object itself, so it has to
		// run after the tab is created.
		getWorklistTab().setName(TranscriptionistWorklist.TRANSCRIPTIONIST_WORKLIST_TAB_NAME_PROPERTY);
	}

	public Component getWorklistTab() {
		return mTranscriptionistWorklistTab.getContainer();
	}

	public void handleSessionClosed() {
		mTranscriptionistWorklistTab.handleSessionClosed();
	}

	public void setTranscriptionControl(final TranscriptionControl control) {
		mTranscriptionistWorklistTab.setTranscriptionControl(control);
	}
}
