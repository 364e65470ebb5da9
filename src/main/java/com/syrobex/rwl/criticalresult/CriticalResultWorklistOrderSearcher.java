/*
 * Each period, fetches the current user's critical results from the service, stores them in the
 * passed-in provider, then searches for worklist orders whose accession numbers match those the
 * provider now holds. The callable fixes the order: refresh first, then build the match from the
 * refreshed provider, then run the search. The service wrapper is built once, at construction,
 * from the session details.
 */
package com.syrobex.rwl.criticalresult;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.desktoputilities.engine.WorklistItemSearchResult;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Periodic searcher that refreshes the user's critical results, then searches for the worklist
 * orders whose accession numbers carry them.
 */
public class CriticalResultWorklistOrderSearcher extends PeriodicWorklistItemSearcher{

    public final CriticalResultServiceWrapper mService;
    public final CriticalResultProvider mCriticalResultProvider;
    public final String mCurrentUsername;

    public CriticalResultWorklistOrderSearcher(int queryPeriodMilliseconds,
            WorklistItemProvider worklistItemProvider, String searcherName, SessionInfoProvider sessionInfoProvider, String username, CriticalResultProvider criticalResultProvider) {
        super(queryPeriodMilliseconds, worklistItemProvider, searcherName);
        mCriticalResultProvider = criticalResultProvider;

        // The wrapper takes the session's username, while the separate username argument, kept in
        // mCurrentUsername, chooses whose critical results are fetched.
        mService = new CriticalResultServiceWrapper(sessionInfoProvider.getBaseUrl(), sessionInfoProvider.getUsername(), sessionInfoProvider.getSessionIdTracker());
        mCurrentUsername = username;
    }

    @Override
    public Callable buildCallable() {
        return new Callable<WorklistItemSearchResult>() {
            @Override
            public WorklistItemSearchResult call() throws ServiceException {
                // This must run before buildMatch, or the match would use accession numbers from
                // the previous period.
                updateCriticalResultProvider();
                Match criticalResultMatch = buildMatch();
                return search(criticalResultMatch);
            }
        };
    }

    private Match buildMatch() {
        Match criticalResultsMatch = new Match();

        Term criticalAccessionNumberTerm = buildOutstandingCriticalTerm();
        // With no outstanding critical results, the Match is left without clauses.
        if (criticalAccessionNumberTerm != null) {
            criticalResultsMatch.addClause(new Clause(criticalAccessionNumberTerm));
        }

        return criticalResultsMatch;
    }

    private Term buildOutstandingCriticalTerm() {
        Set<String> criticalAccessionNumbers = mCriticalResultProvider.getAllAccessionNumbers();
        // A null set is treated the same as an empty one, and no term is built.
        if (criticalAccessionNumbers == null || criticalAccessionNumbers.isEmpty()) {
            return null;
        }
        // The set is copied into a new list, and one equality term covers all its accession
        // numbers.
        return WorklistSearchUtilities.buildAccessionNumberEqualityTerm(new ArrayList<>(criticalAccessionNumbers));
    }

    private void updateCriticalResultProvider() throws ServiceException {
        // A ServiceException thrown here leaves call() before the provider is updated. The
        // provider then keeps its previous results, and no search runs this period.
        List<ResultCommunication> criticalResults = mService.getCriticalResultsForUser(mCurrentUsername);
        mCriticalResultProvider.setResultCommunications(criticalResults);
    }

    /**
     * The searcher stays enabled whatever value is passed in, so it cannot be switched off through
     * this method.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(true);
    }
}
