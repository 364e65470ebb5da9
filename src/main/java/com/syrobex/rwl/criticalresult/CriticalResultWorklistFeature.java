/*
 * Plugs the critical-results feature into the worklist by building one session state from the site
 * configuration and the login session, then passing that state to factory methods that create the
 * preview, patient-record, worklist-tab and history extenders. Each factory casts the generic
 * session state to CriticalResultWorklistFeatureSessionState, so it must be the object
 * createSessionState returned. The state's panel strategy, chosen from the server's supported
 * APIs, decides whether the worklist tab and the history extender are real objects or
 * NULL_INSTANCE placeholders. Priority levels and findings are fetched through
 * CallableUtilities.execute and stored by success callbacks, so until then, or after a failure,
 * the state keeps empty lists.
 */
package com.syrobex.rwl.criticalresult;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PatientRecordPanelSharedState;
import com.syrobex.rwl.feature.PreviewPanelExtender;
import com.syrobex.rwl.feature.TodoPanelExtender;
import com.syrobex.rwl.feature.WorklistTabExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class CriticalResultWorklistFeature extends InteleWorklistFeature {
    private static final String FEATURE_NAME = "Critical Results";

    /**
     * Reassigned on every createHistoryPanelExtender call: the new extender when the strategy has
     * CR_STATUS_IN_DICTATED_TAB, otherwise null.
     */
    private CriticalResultHistoryPanelExtender mHistoryPanelExtender;

    public CriticalResultWorklistFeature() {
        super(FEATURE_NAME);
    }

    @Override
    public PreviewPanelExtender createPreviewPanelExtender(InteleWorklistFeatureSessionState worklistFeatureState) {
        // The cast throws ClassCastException if the state was not produced by createSessionState;
        // the same holds for every factory below.
        CriticalResultWorklistFeatureSessionState featureState = (CriticalResultWorklistFeatureSessionState) worklistFeatureState;
        return new CriticalResultPreviewPanelExtender(featureState);
    }

    @Override
    public PatientRecordPanelExtender createPatientRecordPanelExtender(InteleWorklistFeatureSessionState worklistFeatureState,
            PatientRecordPanelSharedState patientRecordPanelState) {
        CriticalResultWorklistFeatureSessionState featureState = (CriticalResultWorklistFeatureSessionState) worklistFeatureState;
        return new CriticalResultPatientRecordPanelExtender(featureState);
    }

    @Override
    public WorklistTabExtender createWorklistTabExtender(InteleWorklistFeatureSessionState worklistFeatureState) {
        CriticalResultWorklistFeatureSessionState featureState = (CriticalResultWorklistFeatureSessionState) worklistFeatureState;
        CriticalResultPanelStrategy strategy = featureState.getCriticalResultPanelStrategy();
        // Without the CRITICAL_RESULT_WORKLIST_TAB ability the shared NULL_INSTANCE is returned
        // instead of null.
        if (strategy.isCapableOf(CriticalResultsAbility.CRITICAL_RESULT_WORKLIST_TAB)) {
            return new CriticalResultFeatureWorklistTabExtender(featureState.getSessionInfoProvider());
        } else {
            return WorklistTabExtender.NULL_INSTANCE;
        }
    }

    @Override
    public TodoPanelExtender createHistoryPanelExtender(InteleWorklistFeatureSessionState worklistFeatureState) {
        CriticalResultWorklistFeatureSessionState featureState = (CriticalResultWorklistFeatureSessionState) worklistFeatureState;
        CriticalResultPanelStrategy strategy = featureState.getCriticalResultPanelStrategy();
        if (strategy.isCapableOf(CriticalResultsAbility.CR_STATUS_IN_DICTATED_TAB)) {
            mHistoryPanelExtender = new CriticalResultHistoryPanelExtender(featureState.getSessionInfoProvider());
            return mHistoryPanelExtender;
        } else {
            mHistoryPanelExtender = null;
            return TodoPanelExtender.NULL_INSTANCE;
        }
    }

    @Override
    public InteleWorklistFeatureSessionState createSessionState(ImmutableSet enabledFeatures,
            SessionInfoProvider sessionInfoProvider, WorklistDataService worklistService, LocalOrderStateTracker tracker,
            PreferenceNodeInterface appPreferenceStore, File siteSpecificResourceStore) {
        SiteConfiguration siteConfig = worklistService.getSiteConfiguration();
        // The wrapper uses the session's base URL, username and session id tracker; its
        // supported-API list fixes the panel strategy inside the state constructor, and the same
        // wrapper serves the two initial fetches.
        CriticalResultServiceWrapper service = new CriticalResultServiceWrapper(sessionInfoProvider.getBaseUrl(),
                sessionInfoProvider.getUsername(),
                sessionInfoProvider.getSessionIdTracker());

        // The site's instructions and legacy priorities are copied into immutable lists here;
        // Guava's copyOf throws NullPointerException if either list holds a null element.
        CriticalResultWorklistFeatureSessionState sessionState = new CriticalResultWorklistFeatureSessionState(
                sessionInfoProvider,
                ImmutableList.<String> copyOf(siteConfig.getCriticalResultInstructions()),
                ImmutableList.<String> copyOf(siteConfig.getCriticalResultPriorities()),
                sessionInfoProvider.getUsername(),
                service.getSupportedApis(),
                siteConfig.getCriticalFindingPolicy());

        DebugUtilities.printTrace("Initializing the critical results feature...");

        // Both calls must come after the state exists, because each reads the strategy built in
        // its constructor and returns at once when the matching ability is missing.
        initializePriorityLevels(service, sessionState);
        initializeResultFindings(service, sessionState);

        return sessionState;
    }

    private void initializePriorityLevels(final CriticalResultServiceWrapper service,
            final CriticalResultWorklistFeatureSessionState sessionState) {
        CriticalResultPanelStrategy strategy = sessionState.getCriticalResultPanelStrategy();
        if (!strategy.isCapableOf(CriticalResultsAbility.CRITICAL_RESULT_PRIORITY_LEVELS)) {
            return;
        }
        // The service query runs in call(); handleSuccess stores an immutable copy of the result,
        // and handleException only logs, leaving the empty list set by the constructor; callbacks
        // are dispatched through EVENT_THREAD_INVOKER.
        CallableUtilities.execute(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return service.getAvailablePriorityLevels();
            }
        },
        new CallAdapter<List<String>>() {
            @Override
            public void handleSuccess(List<String> result) {
                sessionState.setPriorityLevels(ImmutableList.copyOf(result));
            }

            @Override
            public void handleException(Exception ex) {
                DebugUtilities.printException("Could not initialize the critical results feature: the list of default priority levels are missing.", ex);
            }
        },
        Invoker.EVENT_THREAD_INVOKER);
    }

    private void initializeResultFindings(final CriticalResultServiceWrapper service,
            final CriticalResultWorklistFeatureSessionState sessionState) {
        CriticalResultPanelStrategy strategy = sessionState.getCriticalResultPanelStrategy();
        if (!strategy.isCapableOf(CriticalResultsAbility.CRITICAL_RESULT_FINDINGS)) {
            return;
        }
        // Same pattern as initializePriorityLevels, but gated on CRITICAL_RESULT_FINDINGS and
        // writing to the state's findings list.
        CallableUtilities.execute(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return service.getAvailableResultFindings();
            }
        },
        new CallAdapter<List<String>>() {
            @Override
            public void handleSuccess(List<String> result) {
                sessionState.setResultFindings(ImmutableList.copyOf(result));
            }

            @Override
            public void handleException(Exception ex) {
                DebugUtilities.printException("Could not initialize the critical results feature: the list of default findings are missing.", ex);
            }
        },
        Invoker.EVENT_THREAD_INVOKER);
    }
}
