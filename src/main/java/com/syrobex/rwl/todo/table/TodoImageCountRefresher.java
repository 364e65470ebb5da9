/*
 * Keeps the image-count column current by linking a periodic worklist search to a cached local
 * image-count provider. Every search result refreshes the provider's cache with the returned
 * orders. When the provider reports new counts, the table re-sorts by the image-count column if
 * that column is sorted, and then repaints. Both listeners expect to run on the Swing event
 * thread.
 */
package com.syrobex.rwl.todo.table;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemSearchResult;
import com.syrobex.lib.desktoputilities.engine.WorklistSearchListener;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.rwl.util.ImageCountListener;
import com.syrobex.rwl.workflow.factories.CachedLocalImageCountProvider;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.util.HashSet;

import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.SortController;
import org.jdesktop.swingx.decorator.SortOrder;

public class TodoImageCountRefresher {
	
	public static Object installListener(
			CachedLocalImageCountProvider imageCountProvider,
			GenericTableColumn imageCountColumn,
			PeriodicWorklistItemSearcher itemSearcher, TodoTable table) {
				
		final WorklistSearchListener cacheRefreshListener = createCacheRefreshListener(imageCountProvider);
		itemSearcher.addWorklistSearchListener(cacheRefreshListener);
		ImageCountListener imageCountListener = createImageCountListener(imageCountColumn, table);
		imageCountProvider.setImageCountListener(imageCountListener);
		
		// The search listener is returned so the caller can keep a reference to it; the
		// image-count listener is stored only in the provider.
		return cacheRefreshListener;
	}

	private static ImageCountListener createImageCountListener(
			final GenericTableColumn imageCountColumn, final TodoTable table) {
		return new ImageCountListener() {
			@Override
			public void imageCountRefreshed() {
				EventQueueUtilities.ensureEventDispatcherThread();
				
				FilterPipeline filters = table.getFilters();
				
				if(filters != null) {
                    SortController sorter = filters.getSortController();
                    // The counts have changed while the sort order has not, so setting the same
                    // sort keys again makes the table re-sort. If the column is unsorted, this
                    // step is skipped.
                    if(!sorter.getSortOrder(table.getColumnIndex(imageCountColumn)).equals(SortOrder.UNSORTED)) {
                        sorter.setSortKeys(sorter.getSortKeys());
                    }
                }
				
				table.repaint();
			}
		};
	}
	
	private static WorklistSearchListener createCacheRefreshListener(
			final CachedLocalImageCountProvider imageCountProvider) {
		return new WorklistSearchListener() {
			@Override
			public void handleSearchResults(final WorklistItemSearchResult res) {
				EventQueueUtilities.ensureEventDispatcherThread();
				
				// The search result must hold a WorklistQueryResult, or this cast throws.
				WorklistQueryResult queryResult = (WorklistQueryResult) res.getMatchResult().getResult();
				
				// Copying into a HashSet means an order that appears twice in the result is passed
				// to refresh once.
				imageCountProvider.refresh(new HashSet<>(queryResult.getOrders()));
			}
			
			@Override
			public void handleSearchFailure(Exception e) {
				// Nothing to do
			}
			
			@Override
			public void searchStarted() {
				// Nothing to do
			}
		};
	}
}
