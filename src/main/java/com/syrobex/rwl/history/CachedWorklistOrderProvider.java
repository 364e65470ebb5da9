/*
 * Serves counts and queries for one user's history worklist from a locally held copy of a single
 * server query. The server query is an empty Match that the filter builder narrows to the owner
 * and a recording-date window. Each count or query first checks whether the cache is dirty: it is
 * dirty when at least the dirty delay has passed since the last update started, or after
 * markAsDirty. It refreshes the cache if needed, then filters the cached orders in memory. The
 * public methods that touch the cache share this object's lock, and the update time is volatile
 * because isDirty can also be called without the lock.
 */
package com.syrobex.rwl.history;

import DataModels.SearchFramework.ComparableMatch;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;
import DataModels.SearchFramework.MatchUtilities;

import TimeUtilities.TimeProvider;

import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.worklistservice.lib.WorklistQueryResult;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;
import com.syrobex.worklistservice.lib.exception.UnsupportedQueryServiceException;

import java.util.List;

public class CachedWorklistOrderProvider implements WorklistItemProvider {
    private WorklistQueryResult mCachedWorklistQueryResult;
    private final WorklistDataService mWorklistDataService;
    private final HistoryFilterMatchExpressionBuilder mFilterMatchExpressionBuilder;
    private final String mOwnerName;
    private final TimeProvider mTimeProvider;
    /**
     * Zero means "never updated". Against any clock reading at or above the delay, zero makes
     * isDirty true.
     */
    private volatile long mLastUpdateTime;
    private final int mDirtyDelayInMillis;

    public CachedWorklistOrderProvider(WorklistDataService worklistDataService, int dirtyDelayInMillis,
            HistoryFilterMatchExpressionBuilder filterMatchExpressionBuilder, String ownerName) {
        this(worklistDataService, dirtyDelayInMillis, filterMatchExpressionBuilder, ownerName, TimeProvider.DEFAULT);
    }

    public CachedWorklistOrderProvider(WorklistDataService worklistDataService, int dirtyDelayInMillis,
                                       HistoryFilterMatchExpressionBuilder filterMatchExpressionBuilder,
                                       String ownerName, TimeProvider timeProvider) {
        mWorklistDataService = worklistDataService;
        if (dirtyDelayInMillis > 2000) {
            // Delays above 2000 ms are shortened by one second, for example 5000 becomes 4000. A
            // delay of 2000 or less is kept, so 2000 stays 2000.
            mDirtyDelayInMillis = dirtyDelayInMillis - 1000;
        } else {
            mDirtyDelayInMillis = dirtyDelayInMillis;
        }
        mFilterMatchExpressionBuilder = filterMatchExpressionBuilder;
        mOwnerName = ownerName;
        mTimeProvider = timeProvider;
        // Starts dirty, so the first count or query fetches from the server.
        markAsDirty();
    }

    public void markAsDirty() {
        mLastUpdateTime = 0;
    }

    public boolean isDirty() {
        long currentTime = mTimeProvider.getCurrentTime();
        // Example: delay 4000, last update at 10000 ms. At 13999 the cache is still clean, and at
        // 14000 it is dirty.
        return currentTime - mLastUpdateTime >= mDirtyDelayInMillis;
    }

    /**
     * May return null before the first successful update. After a failed update it may still hold
     * the older result.
     */
    public WorklistQueryResult getCachedWorklistQueryResult() {
        return mCachedWorklistQueryResult;
    }

    @Override
    public synchronized List getItemCount(List matchExpressionList) throws ServiceException {
        // Synchronized as query is: updateCache stamps the time before its fetch, so a count
        // running beside that fetch would find the cache clean but still empty.
        if (isDirty()) {
            updateCache();
        }
        DebugManager.getDefault().printTrace("Using local cache for servicing the getOrderCount for '" + mOwnerName
            + "' worklist.");
        if (mCachedWorklistQueryResult == null) {
            throw new IllegalStateException("The cache should be marked as not dirty only after a successfu" + "l"
                + " update.");
        }
        // Counts against the whole cached order set, one count per match expression, in the order
        // of the expressions.
        List matchCountList = WorklistSearchUtilities.getNumberOfMatchingOrders(matchExpressionList,
            mCachedWorklistQueryResult.getOrders());
        if (matchCountList.size() != matchExpressionList.size()) {
            throw new IllegalStateException("We should have one order count per match. Received " + matchCountList
                .size() + " counts for the match expressions: " + MatchUtilities.getStringEquivalent(
                matchExpressionList));
        }
        return matchCountList;
    }

    @Override
    public synchronized MatchResult query(Match match) throws ServiceException {
        if (isDirty()) {
            updateCache();
        }
        // Checked after the refresh, so an unsupported match can still trigger a server fetch
        // before it is rejected.
        if (!WorklistSearchUtilities.isSupported(match)) {
            throw new UnsupportedQueryServiceException("Client does not support query: " +
                ComparableMatch.getStringEquivalent(match));
        }
        DebugManager.getDefault().printTrace("Using local cache for servicing the query for '" + mOwnerName
                + "' worklist.");
        if (mCachedWorklistQueryResult == null) {
            throw new IllegalStateException("The cache should be marked as not dirty only after a successfu" + "l"
                + " update.");
        }
        List matchResultList = WorklistSearchUtilities.filterOrders(mCachedWorklistQueryResult.getOrders(),
                match);
        // Carries the cached degraded-mode flag over to the filtered result, so callers see the
        // state of the last server fetch.
        WorklistQueryResult result = new WorklistQueryResult(mCachedWorklistQueryResult.isDegradedMode(),
            matchResultList);
        return MatchResult.create(match, result);
    }

    public synchronized void updateCache() throws ServiceException {
        try {
            // Stamped before the fetch. While a slow fetch runs, a clean-looking cache must not be
            // read without the lock, which is what synchronizing the readers prevents.
            mLastUpdateTime = mTimeProvider.getCurrentTime();
            final Match match = new Match();
            mFilterMatchExpressionBuilder.addWireConstraint(match);
            DebugManager.getDefault().printTrace("Updating local cache for '" + mOwnerName + "' worklist with" +
                    " query: " + ComparableMatch.getStringEquivalent(match));
            long updateCacheStartTime = mTimeProvider.getCurrentTime();
            MatchResult matchResult = mWorklistDataService.getWorklistServices().query(match);
            // A superset result would make the local filtering answer from orders outside the
            // history window. It is refused rather than cached.
            if (matchResult.isSuperset()) {
                throw new UnsupportedQueryServiceException("Server does not support query since it returned" +
                    " a superset: " + ComparableMatch.getStringEquivalent(match));
            }
            mCachedWorklistQueryResult = (WorklistQueryResult) matchResult.getResult();
            DebugManager.getDefault().printTrace(">> Updating local cache for '" + mOwnerName + "' worklist took:" +
                    " " + (mTimeProvider.getCurrentTime() - updateCacheStartTime) + " ms");
        } catch (ServiceException e) {
            // A failed fetch makes the next call retry at once. The earlier cached result is left
            // in place.
            markAsDirty();
            throw new ServiceException("Unable to update the WorklistOrderProvider cache for " + mOwnerName, e);
        }
    }
}
