/*
 * Keeps one scanned-document viewer per workflow item and shows it in a shared document window. On
 * a cache miss it shows a "Searching for priors" message and starts a prior-order search. The
 * search callback then builds and caches a viewer and re-enters showScannedDocuments, which this
 * time finds the viewer and shows it. The workflow mediator listener sends each non-refresh
 * current-order event down this same path. Closing an item stops its search and disposes its
 * viewer, and closing the session does this for every item and disposes the window too.
 */
package com.syrobex.rwl.workflow.scanneddoc;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.documentviewer.WorklistDocumentViewer;
import com.syrobex.rwl.todo.engine.PriorOrderSearcherFactory;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.workflow.scanneddoc.io.PriorOrdersSearcherManager;
import com.syrobex.rwl.workflow.scanneddoc.io.PriorOrdersSearcherManagerPriorOrderSearcherCallback;
import com.syrobex.rwl.workflow.scanneddoc.ui.ScannedDocViewer;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowMediatorListener;
import com.syrobex.worklist.workflow.WorkflowMediatorListener.WorkflowMediatorAdapter;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Main entry point for using the embedded scanned document system.
 */
public class ScannedDocumentSystem {

    private final WorklistDocumentViewer mDocViewerWindow;
    private final ScannedDocumentViewerBuilder mDocComponentBuilder;

    /**
     * Raw map from UniversalWorkflowItemId to ScannedDocViewer. Entries are added only by
     * createScannedDocumentViewer and removed only by disposeScannedDocViewer or the session
     * clear. Whether a key is present decides between showing a cached viewer and starting a new
     * search.
     */
    private final Map mScannedDocViewerCache;
    /**
     * Fixed to SCANNED_DOC and passed with every show and clear, so the window only replaces or
     * clears this system's content slot.
     */
    private final WorklistDocumentViewer.DocumentType mDocumentType;
    private final PriorOrdersSearcherManager mPriorOrdersSearcherManager;
    /**
     * Built once in the constructor and handed out unchanged by getWorkflowMediatorListener.
     */
    private final WorkflowMediatorListener mWorkflowMediatorListener;

    public ScannedDocumentSystem(WorklistDocumentViewer docViewerWindow,
            ScannedDocumentViewerBuilder docComponentBuilder, PriorOrderSearcherFactory priorOrderSearcherFactory) {

        mDocViewerWindow = docViewerWindow;
        mDocComponentBuilder = docComponentBuilder;

        mPriorOrdersSearcherManager = new PriorOrdersSearcherManager(priorOrderSearcherFactory);
        mDocumentType = WorklistDocumentViewer.DocumentType.SCANNED_DOC;
        mScannedDocViewerCache = Maps.newHashMap();

        mWorkflowMediatorListener = createScannedDocWorkflowMediatorListener();
    }

    public void handleSessionClosed() {
        // Searches are stopped before the viewers and the window are disposed, so no search
        // remains running for viewers that no longer exist.
        mPriorOrdersSearcherManager.stopAllSearches();
        // Iterate over a copy since disposing removes the viewer from the cache
        for (UniversalWorkflowItemId cachedDocId : new ArrayList<UniversalWorkflowItemId>(
                (Set<UniversalWorkflowItemId>) mScannedDocViewerCache.keySet())) {
            disposeScannedDocViewer(cachedDocId);
        }
        mDocViewerWindow.dispose();
        mScannedDocViewerCache.clear();
    }

    public WorkflowMediatorListener getWorkflowMediatorListener() {
        return mWorkflowMediatorListener;
    }

    public WorklistDocumentViewer.DocumentType getDocumentType() {
        return mDocumentType;
    }

    /**
     * Convenience overload that passes no prior order, so whatever the viewer model has selected
     * is left alone.
     */
    public void showScannedDocuments(UniversalWorkflowItemId uwii, WorklistDocumentViewer.ShowType showType) {
        showScannedDocuments(uwii, null, showType);
    }

    /**
     * Example: the first call for an item misses the cache, shows the search message and returns.
     * The later priorsFound callback caches a viewer and calls back in with FOLLOW_PREFERENCE.
     * That second call hits the cache, shows the viewer and applies priorOrderToSelect.
     */
    public void showScannedDocuments(UniversalWorkflowItemId uwii, WorklistOrder priorOrderToSelect,
            WorklistDocumentViewer.ShowType showType) {
        EventQueueUtilities.ensureEventDispatcherThread();

        Preconditions.checkNotNull(uwii);
        if (!isDocumentViewerCached(uwii)) {
            searchForPriors(uwii, priorOrderToSelect, showType);
            return;
        }
        mDocViewerWindow.show(uwii, getDocumentType(),
                getCachedScannedDocumentViewer(uwii).getComponent(), showType);
        // The selection is applied only after the viewer is shown, and only when a prior was
        // requested.
        if (priorOrderToSelect != null) {
            getCachedScannedDocumentViewer(uwii).getModel().setSelectedOrder(priorOrderToSelect);
        }
    }

    /**
     * The search is stopped by the order form of the id. Disposal is a no-op if nothing is cached
     * for the id. When the last cached viewer is gone, the window's scanned-document content is
     * cleared, and this also happens after closing an id that was never cached while the cache is
     * empty.
     */
    public void closeDocuments(UniversalWorkflowItemId uwii) {
        mPriorOrdersSearcherManager.stopSearching(WorklistOrderUtils.convert(uwii));
        disposeScannedDocViewer(uwii);
        if (mScannedDocViewerCache.isEmpty()) {
            mDocViewerWindow.clear(getDocumentType());
        }
    }

    // Implementation
    // ================================================================================================================

    private WorkflowMediatorListener createScannedDocWorkflowMediatorListener() {
        return new WorkflowMediatorAdapter() {
            @Override
            public void flagOrderAsCurrent(OrderEvent e) {
                // Refresh loads are ignored. Every other load type re-shows the loaded item's
                // documents using FOLLOW_CURRENT_STATE instead of the preference-driven mode that
                // the search callback uses.
                if (WorklistLoadType.REFRESH.equals(e.getLoadType())) {
                    return;
                }
                showScannedDocuments(e.getLoadedItemId(), WorklistDocumentViewer.ShowType.FOLLOW_CURRENT_STATE);
            }
        };
    }

    private void disposeScannedDocViewer(UniversalWorkflowItemId uwii) {
        ScannedDocViewer scannedDocViewer = getCachedScannedDocumentViewer(uwii);
        // Handles ids that were never cached or were already disposed, so closing the same item
        // twice does nothing the second time.
        if (scannedDocViewer == null) {
            return;
        }
        scannedDocViewer.dispose();
        removeScannedDocViewerFromCache(uwii);
    }

    private void searchForPriors(UniversalWorkflowItemId uwii, WorklistOrder priorOrderToSelect,
            WorklistDocumentViewer.ShowType showType) {
        // The placeholder message is shown at once under the same item id, and the viewer or error
        // message shown later by the callback replaces it.
        mDocViewerWindow.show(uwii, getDocumentType(),
                mDocComponentBuilder.buildInformationMessage("Searching for priors...").getComponent(), showType);
        mPriorOrdersSearcherManager.searchForMpiPriors(WorklistOrderUtils.convert(uwii),
                createPriorOrderSearcherCallback(uwii, priorOrderToSelect));
    }

    private PriorOrdersSearcherManagerPriorOrderSearcherCallback createPriorOrderSearcherCallback(final UniversalWorkflowItemId uwii,
            final WorklistOrder priorOrderToSelect) {
        // The callback captures uwii and priorOrderToSelect, so the result is shown for the item
        // that started the search even if another item has become current since.
        return new PriorOrdersSearcherManagerPriorOrderSearcherCallback() {
            public void priorsFound(WorklistOrder currentOrder, Set potentialPriors) {
                // The viewer must be cached before showScannedDocuments runs; otherwise that call
                // would see a miss and start another search.
                createScannedDocumentViewer(uwii, currentOrder, potentialPriors);
                showScannedDocuments(uwii, priorOrderToSelect, WorklistDocumentViewer.ShowType.FOLLOW_PREFERENCE);
            }

            public void errorOccured(String i18nErrorMessage) {
                DebugUtilities.printError("ScannedDoc: search error[" + i18nErrorMessage + "]"
                        + ", cannot display scanned document.");
                // Nothing is cached on error, so a later showScannedDocuments call for the same
                // item starts a fresh search.
                mDocViewerWindow.show(uwii, getDocumentType(),
                        mDocComponentBuilder.buildErrorMessage(i18nErrorMessage).getComponent(),
                        WorklistDocumentViewer.ShowType.FOLLOW_PREFERENCE);
            }
        };
    }

    private void createScannedDocumentViewer(UniversalWorkflowItemId uwii, WorklistOrder currentOrder,
            Set potentialPriors) {
        mScannedDocViewerCache.put(uwii,
                mDocComponentBuilder.buildScannedDocumentViewer(currentOrder, potentialPriors));
    }

    private void removeScannedDocViewerFromCache(UniversalWorkflowItemId uwii) {
        mScannedDocViewerCache.remove(uwii);
    }

    private ScannedDocViewer getCachedScannedDocumentViewer(UniversalWorkflowItemId uwii) {
        return (ScannedDocViewer) mScannedDocViewerCache.get(uwii);
    }

    private boolean isDocumentViewerCached(UniversalWorkflowItemId uwii) {
        return mScannedDocViewerCache.containsKey(uwii);
    }

}
