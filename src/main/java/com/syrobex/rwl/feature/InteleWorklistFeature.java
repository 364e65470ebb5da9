/*
 * Base class for an optional worklist feature. A feature creates per-session state and turns that
 * state into extenders for tabs, panels and the workflow mediator, and it can also supply menu and
 * preference hooks. Each extender factory method defaults to the matching NULL_INSTANCE and the
 * menu hook to doing nothing, so a subclass overrides only what it contributes.
 */
package com.syrobex.rwl.feature;

import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;

import java.io.File;

public abstract class InteleWorklistFeature {
    /**
     * Set once in the constructor and exposed through getName.
     */
    private final String mFeatureName;

    public InteleWorklistFeature(String name) {
        mFeatureName = name;
    }

    public String getName() {
        return mFeatureName;
    }

    public FeatureTabExtender createFeatureTabExtender(InteleWorklistFeatureSessionState sessionState) {
        return FeatureTabExtender.NULL_INSTANCE;
    }

    /**
     * The returned state is handed back to this feature's other factory methods by the extender
     * factory. A subclass that overrides this method and casts the state in those methods relies
     * on the two staying paired.
     */
    public InteleWorklistFeatureSessionState createSessionState(ImmutableSet accessRightSet,
                                                                SessionInfoProvider sessionInfoProvider,
                                                                WorklistDataService worklistDataService,
                                                                LocalOrderStateTracker orderStateTracker,
                                                                PreferenceNodeInterface configuration,
                                                                File userDirectory) {
        return InteleWorklistFeatureSessionState.NULL_INSTANCE;
    }

    public WorklistTabExtender createWorklistTabExtender(InteleWorklistFeatureSessionState sessionState) {
        return WorklistTabExtender.NULL_INSTANCE;
    }

    public TodoPanelExtender createHistoryPanelExtender(InteleWorklistFeatureSessionState sessionState) {
        return TodoPanelExtender.NULL_INSTANCE;
    }

    public PreviewPanelExtender createPreviewPanelExtender(InteleWorklistFeatureSessionState sessionState) {
        return PreviewPanelExtender.NULL_INSTANCE;
    }

    public PatientRecordPanelExtender createPatientRecordPanelExtender(InteleWorklistFeatureSessionState sessionState,
            final PatientRecordPanelSharedState sharedState) {
        return PatientRecordPanelExtender.NULL_INSTANCE;
    }

    public void extendUtilityMenu(MinimalMenuInterface minimalMenuInterface, InteleWorklistFeatureSessionState featureSessionState) {
    }

    public WorkflowMediatorExtender createWorkflowMediatorExtender(InteleWorklistFeatureSessionState featureSessionState) {
        return WorkflowMediatorExtender.NULL_INSTANCE;
    }

    /**
     * Unlike the extender methods, these two default to null rather than a NULL_INSTANCE, so a
     * feature has no pane unless it overrides them.
     */
    public PreferencePane getPreferencePane(final PreferenceNodeInterface globalConfig) {
        return null;
    }

    public PreferencePane getTemplateEditorPane(Category category, final PreferenceNodeInterface globalConfig) {
        return null;
    }
}
