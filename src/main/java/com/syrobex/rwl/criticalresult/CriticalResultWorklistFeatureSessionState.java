/*
 * Holds per-session data for the critical-results feature: values fixed by the constructor plus
 * two lists that setters fill in later. The panel strategy is chosen once, in the constructor,
 * from the supported-API list, and never changes, so every ability check made against it in a
 * session gives the same answer. Priority levels and findings start as empty immutable lists, so
 * their getters return an empty list rather than null until a setter is called.
 */
package com.syrobex.rwl.criticalresult;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;

import java.util.List;

public class CriticalResultWorklistFeatureSessionState extends InteleWorklistFeatureSessionState {
    private final SessionInfoProvider mSessionInfoProvider;
    /**
     * Replaced whole by setPriorityLevels; stays empty if the priority-level fetch fails or is
     * skipped.
     */
    private ImmutableList<String> mPriorityLevels;
    private final ImmutableList<String> mInstructions;
    /**
     * Replaced whole by setResultFindings; empty until the findings fetch succeeds.
     */
    private ImmutableList<String> mResultFindings;
    private final String mUsername;
    /**
     * Filled from the constructor's priorities argument, kept apart from the fetched
     * mPriorityLevels.
     */
    private final ImmutableList<String> mLegacyPriorities;

    private final CriticalResultPanelStrategy mCriticalResultPanelStrategy;
    /**
     * Holds the findingPolicy argument unchanged.
     */
    private final CriticalResultFindingPolicy mResultFindingAvailability;

    public CriticalResultWorklistFeatureSessionState(SessionInfoProvider sessionInfoProvider,
                                                     ImmutableList<String> instructions,
                                                     ImmutableList<String> priorities,
                                                     String username,
                                                     List<String> supportedApis,
                                                     CriticalResultFindingPolicy findingPolicy) {
        mSessionInfoProvider = sessionInfoProvider;
        mInstructions = instructions;
        mPriorityLevels = ImmutableList.of();
        mResultFindings = ImmutableList.of();
        mUsername = username;
        mLegacyPriorities = priorities;
        mResultFindingAvailability = findingPolicy;

        // Example: supportedApis containing CRITICAL_RESULTS_SERVICE2_API yields the editable
        // strategy; an empty list yields the simple one.
        if (supportedApis.contains(CriticalResultServiceWrapper.CRITICAL_RESULTS_SERVICE2_API)) {
            mCriticalResultPanelStrategy = new EditableCriticalResultPanelStrategy();
        } else {
            mCriticalResultPanelStrategy = new SimpleCriticalResultPanelStrategy();
        }
    }

    public SessionInfoProvider getSessionInfoProvider() {
        return mSessionInfoProvider;
    }

    public ImmutableList<String> getInstructions() {
        return mInstructions;
    }

    public ImmutableList<String> getPriorityLevels() {
        return mPriorityLevels;
    }

    /**
     * No null check: a null argument is stored and later returned by getPriorityLevels.
     */
    public void setPriorityLevels(ImmutableList<String> priorityLevels) {
        mPriorityLevels = priorityLevels;
    }

    public ImmutableList<String> getResultFindings() {
        return mResultFindings;
    }

    /**
     * No null check: a null argument is stored and later returned by getResultFindings.
     */
    public void setResultFindings(ImmutableList<String> resultFindings) {
        mResultFindings = resultFindings;
    }

    public String getUsername() {
        return mUsername;
    }

    public ImmutableList<String> getLegacyPriorities() {
        return mLegacyPriorities;
    }

    public CriticalResultPanelStrategy getCriticalResultPanelStrategy() {
        return mCriticalResultPanelStrategy;
    }

    public CriticalResultFindingPolicy getResultFindingAvailability() {
        return mResultFindingAvailability;
    }
}
