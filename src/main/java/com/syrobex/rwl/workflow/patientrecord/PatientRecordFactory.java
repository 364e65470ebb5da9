/*
 * Declares one factory method that builds a PatientRecord for a single workflow item id. Its
 * inputs are a data service, system and user preferences, prior relevancy options, producers for
 * audio and relevant-prior panels, a local order state tracker, listeners and a closeable tab.
 */
package com.syrobex.rwl.workflow.patientrecord;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.guiutilities.tab.CloseableTab;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.relevancy.PriorRelevancyController.PriorRelevencyOptionProvider;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

public interface PatientRecordFactory {

    /**
     * The OrderRefreshListener type is the one OrderRefreshPanel calls with its item id, and
     * PatientRecordPanelExtender is the type PatientDescriptionPanel uses to add extension
     * components.
     */
    public PatientRecord createPatientRecord(WorklistDataService worklistDataService,
            PreferenceNodeInterface systemPrefs, PreferenceNodeInterface userPrefs,
            PriorRelevencyOptionProvider priorRelevencyOptionProvider,
            UniversalWorkflowItemId universalItemId, AudioPanelProducer audioPanelProducer,
            LocalOrderStateTracker localOrderStateTracker, String initialTab,
            PatientRecordPanelListener patientRecordPanelListener,
            OrderRefreshPanel.OrderRefreshListener orderRefreshListener,
            RelevantPriorManagerProvider relevantPriorPanelProducer, boolean allowDisplayChoiceFromRelevantPriors,
            PatientRecordPanelExtender patientRecordPanelExtender, CloseableTab closeableTab);
}
