/*
 * Connects the workflow layer to tabbed patient records. The constructor wraps the given
 * JTabbedPane in a TabbedPatientRecordContainer and builds a PatientRecordManager around it with a
 * DefaultPatientRecordFactory. Incoming order events for closed and current orders go to the
 * manager, which removes or shows records. Outgoing tab events for removal, selection and close
 * confirmation are forwarded to the registered WorkflowPatientRecordControl.
 * addWorkflowPatientRecordControl must be called before tabs are acted on, because the container
 * listener uses mRecordListener, which is null until then.
 */
package com.syrobex.rwl.workflow.patientrecord;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeatureExtenderFactory;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.relevancy.PriorRelevancyController.PriorRelevencyOptionProvider;
import com.syrobex.rwl.workflow.patientrecord.TabbedPatientRecordContainer.TabbedPatientRecordContainerListener;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowPatientRecordControl;
import com.syrobex.worklist.workflow.WorkflowPatientRecordSystem;

import java.awt.Component;
import java.util.List;

import javax.swing.JTabbedPane;

public class MelvaVoPatientRecordSystem implements WorkflowPatientRecordSystem {

	private PatientRecordManager mPatientRecordManager;
	/**
	 * This is set only by addWorkflowPatientRecordControl and read by the container listener. A
	 * later call replaces the earlier control rather than adding a second one.
	 */
	private WorkflowPatientRecordControl mRecordListener;

	public MelvaVoPatientRecordSystem(JTabbedPane tabbedContainer, WorklistDataService dataService,
			PreferenceNodeInterface primaryPreferenceNode, PreferenceNodeInterface secondaryPreferenceNode,
			PriorRelevencyOptionProvider relevancyProvider, AudioPanelProducer audioPanelProducer,
			RelevantPriorManagerProvider relevantPriorManagerProvider, LocalOrderStateTracker orderStatus,
			PatientRecordPanelListener patientRecordListener, Component uiAnchor, boolean enableCornerstoneSync,
			InteleWorklistFeatureExtenderFactory featureExtenderFactory) {
		TabbedPatientRecordContainer patientRecordContainer = new TabbedPatientRecordContainer(tabbedContainer);

		// Forward container events to the workflow patient record control
		patientRecordContainer.setTabbedPatientRecordContainerListener(
			new TabbedPatientRecordContainerListener() {

				@Override
				public void tabRemoved(PatientRecord removedEntry) {
					// Removing a tab reports the removed record's item id to the control through
					// closeOrder.
					mRecordListener.closeOrder(removedEntry.getAssociatedUniversalItemId());
				}

				@Override
				public void tabSelected(PatientRecord selectedEntry) {
					mRecordListener.makeCurrent(selectedEntry.getAssociatedUniversalItemId());
				}

				// The workflow control answers close confirmation for the container. The system's
				// own confirmClosing method, further down, goes the other way and asks the
				// manager.
				@Override
				public List confirmClosing(UniversalWorkflowItemId universalId) {
					return mRecordListener.confirmClosing(universalId);
				}
			});

		mPatientRecordManager = new PatientRecordManager(dataService, primaryPreferenceNode, secondaryPreferenceNode,
				relevancyProvider, patientRecordContainer, new DefaultPatientRecordFactory(), audioPanelProducer,
				relevantPriorManagerProvider, orderStatus, patientRecordListener, uiAnchor, enableCornerstoneSync,
				featureExtenderFactory);
	}

	@Override
	public void addWorkflowPatientRecordControl(WorkflowPatientRecordControl patientRecordControl) {
		mRecordListener = patientRecordControl;
		// The same control goes to this class and to the manager, so events in both directions
		// reach one object.
		mPatientRecordManager.setWorkflowPatientRecordListener(patientRecordControl);
	}

	@Override
	public void flagOrderAsClosed(OrderEvent eventDetails) {
		mPatientRecordManager.removePatientRecord(eventDetails);
	}

	@Override
	public void flagOrderAsCurrent(OrderEvent eventDetails) {
		mPatientRecordManager.showPatientRecord(eventDetails);
	}

	/**
	 * Parking an order neither removes nor shows its record, so its tab stays as it is.
	 */
	@Override
	public void flagOrderAsParked(OrderEvent eventDetails) {
		// No-op
	}

	@Override
	public List confirmClosing(UniversalWorkflowItemId universalId) {
		return mPatientRecordManager.confirmClosing(universalId);
	}

	public void highlightOrder(UniversalWorkflowItemId universalItemId) {
		mPatientRecordManager.highlight(universalItemId);
	}

	public void handleSessionClosed() {
		// No-op
	}

	public List shutdownConfirmationMessage() {
		return mPatientRecordManager.shutdownConfirmationMessage();
	}

	public void showReport(UniversalWorkflowItemId universalId, String reportText) {
		mPatientRecordManager.showReport(universalId, reportText);
	}
}
