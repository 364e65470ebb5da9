/*
 * Wraps a PatientRecordPanel as a PatientRecord for one workflow item. The constructor builds the
 * panel from the supplied services, preferences, listeners and tab. Every other method either
 * returns a stored value or delegates to that panel. The record passes itself into the panel, so
 * the panel can reach the record that owns it.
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

import java.util.List;

public class DefaultPatientRecord implements PatientRecord {
    /**
     * Built once in the constructor, this panel is both the component returned by getComponent and
     * the target of close, refresh, confirmClosing and showReport.
     */
    private final PatientRecordPanel mPatientRecordComponent;
    private final UniversalWorkflowItemId mUniversalItemId;
    private final String mInitialTabName;

    public DefaultPatientRecord(WorklistDataService dataService, PreferenceNodeInterface primaryPreferenceNode,
        PreferenceNodeInterface secondaryPreferenceNode, PriorRelevencyOptionProvider relevancyProvider,
        UniversalWorkflowItemId universalItemId, AudioPanelProducer audioPanelProducer,
        LocalOrderStateTracker orderStatus, String initialTabName, PatientRecordPanelListener patientRecordListener,
        OrderRefreshListener orderRefreshListener, RelevantPriorManagerProvider relevantPriorManagerProvider,
        boolean enableCornerstoneSync, PatientRecordPanelExtender patientRecordPanelExtender,
        CloseableTab assignedTab) {
        mUniversalItemId = universalItemId;
        mInitialTabName = initialTabName;
        // This record is passed to the panel while the constructor is still running, but the id
        // and tab-name fields are assigned first, so they are set if the panel reads them during
        // its own construction. The panel takes the assigned tab before the extender, the reverse
        // of this constructor's parameter order.
        mPatientRecordComponent = new PatientRecordPanel(dataService, primaryPreferenceNode, secondaryPreferenceNode,
                relevancyProvider, audioPanelProducer, orderStatus, patientRecordListener, orderRefreshListener,
                relevantPriorManagerProvider, enableCornerstoneSync, assignedTab, patientRecordPanelExtender, this);
    }

    @Override
    public void close() {
        mPatientRecordComponent.close();
    }

    @Override
    public void refreshOrder() {
        mPatientRecordComponent.refresh();
    }

    @Override
    public UniversalWorkflowItemId getAssociatedUniversalItemId() {
        return mUniversalItemId;
    }

    @Override
    public String getInitialTabName() {
        return mInitialTabName;
    }

    /**
     * Returns the panel's list as it is, and the list's element type is not declared.
     */
    @Override
    public List confirmClosing() {
        return mPatientRecordComponent.confirmClosing();
    }

    @Override
    public void showReport(String reportText) {
        mPatientRecordComponent.showReport(reportText);
    }

    @Override
    public PatientRecordComponent getComponent() {
        return mPatientRecordComponent;
    }
}
