/*
 * Default PatientRecordFactory that builds each record as a DefaultPatientRecord, passing every
 * argument straight through with no checks or defaults. It holds no state, so one instance can
 * serve many calls. MelvaVoPatientRecordSystem creates one and hands it to PatientRecordManager.
 */
package com.syrobex.rwl.workflow.patientrecord;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.guiutilities.tab.CloseableTab;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.relevancy.PriorRelevancyController.PriorRelevencyOptionProvider;
import com.syrobex.rwl.workflow.patientrecord.OrderRefreshPanel.OrderRefreshListener;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

public class DefaultPatientRecordFactory implements PatientRecordFactory {

	@Override
	public PatientRecord createPatientRecord(WorklistDataService dataService,
			PreferenceNodeInterface primaryPreferenceNode, PreferenceNodeInterface secondaryPreferenceNode,
			PriorRelevencyOptionProvider relevancyProvider, UniversalWorkflowItemId universalItemId,
			AudioPanelProducer audioPanelProducer, LocalOrderStateTracker orderStatus, String initialTabName,
			PatientRecordPanelListener patientRecordListener, OrderRefreshListener orderRefreshListener,
			RelevantPriorManagerProvider relevantPriorManagerProvider, boolean enableCornerstoneSync,
			PatientRecordPanelExtender patientRecordPanelExtender, CloseableTab assignedTab) {
		// The argument order must match the DefaultPatientRecord constructor exactly. The two
		// preference nodes share a type, so swapping them here would still compile but would mix
		// up the primary and secondary preferences.
		return new DefaultPatientRecord(dataService, primaryPreferenceNode, secondaryPreferenceNode, relevancyProvider,
			universalItemId, audioPanelProducer, orderStatus, initialTabName, patientRecordListener,
			orderRefreshListener, relevantPriorManagerProvider, enableCornerstoneSync, patientRecordPanelExtender,
			assignedTab);
	}
}
