/*
 * Adds a feature named "To Sign" to the worklist. For each session it builds a
 * ToSignFeatureSessionState from the preference node, session provider, data service and the
 * extender factory given to the constructor. The workflow and tab extender methods expect that
 * same state object back, cast it, and return small anonymous adapters. Each adapter looks up the
 * module through getToSignModule() every time the host calls it, not once when the adapter is
 * built.
 */
package com.syrobex.rwl.tosign;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.FeatureTabExtender;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureExtenderFactory;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.TabbedPaneManager;
import com.syrobex.rwl.feature.WorkflowMediatorExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.worklist.workflow.WorkflowMediatorControl;
import com.syrobex.worklist.workflow.WorkflowMediatorListener;

import java.io.File;

/**
 * Feature that adds the "To Sign" tab; every extender it creates delegates to the session's
 * ToSignModule.
 */
public class ToSignFeature extends InteleWorklistFeature {

    /**
     * The factory is held only so it can be passed to every session state this feature creates;
     * the constructor rejects null, so it is never null here.
     */
    private final InteleWorklistFeatureExtenderFactory mFeatureExtenderFactory;

    public ToSignFeature(InteleWorklistFeatureExtenderFactory extenderFactory) {
        super("To Sign");

        // Fails fast with NullPointerException at construction, instead of handing a null factory
        // to a later session state.
        Preconditions.checkNotNull(extenderFactory);

        mFeatureExtenderFactory = extenderFactory;
    }

    @Override
    public InteleWorklistFeatureSessionState createSessionState(ImmutableSet featuresList,
                                                                SessionInfoProvider sessionProvider,
                                                                WorklistDataService dataService,
                                                                LocalOrderStateTracker localOrderStateTracker,
                                                                PreferenceNodeInterface preferenceNode,
                                                                File sharedDirectory) {
        // Only the preference node, session provider and data service are used; the other
        // arguments are ignored by this feature.
        return new ToSignFeatureSessionState(preferenceNode, sessionProvider, dataService, mFeatureExtenderFactory);
    }

    @Override
    public WorkflowMediatorExtender createWorkflowMediatorExtender(InteleWorklistFeatureSessionState sessionState) {
        // The cast assumes sessionState was created by createSessionState above; any other type
        // throws ClassCastException.
        final ToSignFeatureSessionState state = (ToSignFeatureSessionState) sessionState;
        // The adapter only forwards calls; the module owns both the listener and the control.
        return new WorkflowMediatorExtender() {
            @Override
            public WorkflowMediatorListener createWorkflowMediatorListener() {
                // The listener is fetched from the module on every call, so whatever the module
                // returns at that moment is what the host registers.
                return state.getToSignModule().getWorkflowMediatorListener();
            }

            @Override
            public void setWorkflowMediatorControl(WorkflowMediatorControl workflowMediatorControl) {
                // The control is passed straight through to the module's setToSignWorklistControl.
                state.getToSignModule().setToSignWorklistControl(workflowMediatorControl);
            }
        };
    }

    @Override
    public FeatureTabExtender createFeatureTabExtender(InteleWorklistFeatureSessionState sessionState) {
        // Same cast assumption as in the workflow extender: the state must come from this
        // feature's createSessionState.
        final ToSignFeatureSessionState state = (ToSignFeatureSessionState) sessionState;
        return new FeatureTabExtender() {
            @Override
            public void extend(TabbedPaneManager tabbedPaneManager) {
                // The module decides whether a tab is actually added; the null module adds
                // nothing.
                state.getToSignModule().insertToSignPanelIfApplicable(tabbedPaneManager);
            }
        };
    }
}
