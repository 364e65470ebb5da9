/*
 * Every 90 seconds fetches the items waiting to be signed and passes them to the table controller,
 * whose updateTable keeps the user's selection. A status panel shows search progress and hosts the
 * refresh action, which F5 also triggers to search at once. A session listener halts periodic
 * searching when the session is about to become invalid and starts it again on renewal. Search
 * callbacks must run on the Swing event thread. dispose detaches the listeners and releases the
 * searcher.
 */
package com.syrobex.rwl.tosign;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.desktoputilities.engine.WorklistItemSearchResult;
import com.syrobex.lib.desktoputilities.engine.WorklistSearchListener;
import com.syrobex.lib.desktoputilities.engine.ui.StatusPanel;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class ToSignTablePeriodicRefreshController {
    /**
     * 90000 ms, i.e. a search every 90 seconds.
     */
    private static final int REFRESH_INTERVAL_MILLIS = 90000;

    private final StatusPanel mStatus;
    private final PeriodicWorklistItemSearcher mItemSearcher;
    private final WorklistSearchListener mSearchListener;
    /**
     * Held in a field so the listener stays reachable while this controller lives, since the
     * tracker holds it only through a weak registration.
     */
    private final SessionIdListener mSessionIdListener;
    private final ToSignTableController mToSignTableController;
    private final AbstractAction mRefreshAction;
    private final SessionIdTracker mSessionIdTracker;

    public ToSignTablePeriodicRefreshController(SessionIdTracker sessionIdTracker,
            SigningServicesOperation servicesOperation,
            ToSignTableController toSignTableController) {
        mSessionIdTracker = sessionIdTracker;
        mToSignTableController = toSignTableController;

        WorklistItemProvider provider = createSigningItemProvider(servicesOperation);
        // Must be assigned before the refresh action is built, because the action's initializer
        // copies this field.
        mItemSearcher =
                new PeriodicWorklistItemSearcher(REFRESH_INTERVAL_MILLIS, provider, "To Sign");
        mSearchListener = createSearchListener();
        mItemSearcher.addWorklistSearchListener(mSearchListener);
        mSessionIdListener = createSessionIdListener(mItemSearcher);
        mRefreshAction = new AbstractAction() {

            private static final String ID = "RefreshSigningWorklist";
            private static final int REFRESH_KEY = KeyEvent.VK_F5;
            private final PeriodicWorklistItemSearcher mItemSearcher;
            {
                // The inner field hides the outer one of the same name and keeps a copy of the
                // searcher for actionPerformed.
                mItemSearcher = ToSignTablePeriodicRefreshController.this.mItemSearcher;
                putValue("ShortDescription", "Refresh Worklist ("
                        + KeyEvent.getKeyText(REFRESH_KEY) + ")");
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(REFRESH_KEY, 0));
                putValue("ActionCommandKey", ID);
                putValue("SmallIcon", DesktopUtilitiesGuiCache.loadImage("refresh.png", 17, 16));
            }

            public void actionPerformed(ActionEvent ex) {
                mItemSearcher.refresh();
            }
        };
        mStatus = new StatusPanel(mRefreshAction);

        // Registered last, once the searcher and status panel exist, so a session event cannot
        // reach a half-built controller.
        mSessionIdTracker.addWeakSessionIdListener(mSessionIdListener);
    }

    public AbstractAction getRefreshAction() {
        return mRefreshAction;
    }

    public JComponent getComponent() {
        return mStatus;
    }

    public void refresh() {
        mItemSearcher.refresh();
    }

    /**
     * The search listener is removed before the searcher is disposed, so late results are not
     * pushed into the table.
     */
    public void dispose() {
        mStatus.stopSearch();
        mItemSearcher.removeListener(mSearchListener);

        mSessionIdTracker.removeSessionIdListener(mSessionIdListener);

        mItemSearcher.dispose();
    }

    private static SessionIdListener createSessionIdListener(
            final PeriodicWorklistItemSearcher itemSearcher) {
        return new SessionIdListener() {

            @Override
            public void sessionIdWillInvalidate() {
                itemSearcher.stopPeriodicSearch();
            }

            @Override
            public void sessionIdRenewed() {
                // Stopped before starting again so a renewal does not leave two periodic searches
                // running.
                itemSearcher.stopPeriodicSearch();
                itemSearcher.startPeriodicSearch(true);
            }
        };
    }

    private WorklistSearchListener createSearchListener() {
        return new WorklistSearchListener() {

            @Override
            public void searchStarted() {
                EventQueueUtilities.ensureEventDispatcherThread();
                mStatus.searchStarted();
            }

            @Override
            public void handleSearchResults(WorklistItemSearchResult result) {
                EventQueueUtilities.ensureEventDispatcherThread();
                mStatus.searchDone();
                @SuppressWarnings("unchecked")
                List<SigningItem> signingItems = ((List<SigningItem>) result.getMatchResult().getResult());
                mToSignTableController.updateTable(signingItems);
            }

            @Override
            public void handleSearchFailure(Exception ex) {
                EventQueueUtilities.ensureEventDispatcherThread();
                // On failure the table keeps its current rows; only the status panel reports the
                // error.
                mStatus.searchFailed("Failed to refresh.");
            }
        };
    }

    private static WorklistItemProvider createSigningItemProvider(
            final SigningServicesOperation servicesOperation) {
        return new WorklistItemProvider() {

            @Override
            public MatchResult query(Match match) throws ServiceException {
                // The match is only wrapped into the result; the items always come from
                // getItemsToSign, whatever the match asks for.
                return MatchResult.create(match, servicesOperation.getItemsToSign());
            }

            @Override
            public List getItemCount(List matches)
                    throws ServiceException {
                // This provider offers only query; any call to getItemCount throws.
                throw new UnsupportedOperationException();
            }
        };
    }

}
