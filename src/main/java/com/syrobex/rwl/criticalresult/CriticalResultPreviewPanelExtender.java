/*
 * Shows a critical results panel for the leading order of each previewed group of linked orders,
 * keeping one panel per workflow item id in a short-lived cache. The constructor builds one
 * service wrapper from the session's base URL, username and session id tracker, and every panel it
 * creates shares that wrapper, the session state and the state's panel strategy.
 */
package com.syrobex.rwl.criticalresult;

import com.google.common.cache.CacheBuilder;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.rwl.feature.AbstractPreviewPanelExtender;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PreviewPanelExtender.PreviewPanelContext;
import com.syrobex.rwl.orderlinking.LinkedOrders;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

/**
 * Preview panels are cached for 10 seconds only, so quickly revisited previews are reused while
 * stale data ages out.
 */
public class CriticalResultPreviewPanelExtender extends AbstractPreviewPanelExtender {
	private final CriticalResultServiceWrapper mCriticalResultServices;
	private final CriticalResultWorklistFeatureSessionState mSessionState;

	/**
	 * Keys are WorkflowItemId values and values are CriticalResultPanel instances; expiry counts
	 * from the put, so a panel stored at 0s is dropped by 10s even if it was read at 5s.
	 */
	private final ConcurrentMap mCachedPreviews = CacheBuilder.newBuilder().expireAfterWrite(10, TimeUnit.SECONDS).build().asMap();

	public CriticalResultPreviewPanelExtender(final CriticalResultWorklistFeatureSessionState sessionState) {
		mCriticalResultServices = new CriticalResultServiceWrapper(sessionState.getSessionInfoProvider()
				.getBaseUrl(), sessionState.getSessionInfoProvider().getUsername(), sessionState
				.getSessionInfoProvider().getSessionIdTracker());
		mSessionState = sessionState;
	}

	public void extendPatientOrderDisplay(final LinkedOrders linkedOrders, final boolean isOtherLocked,
			final OrderDisplayContainer orderDisplayHandler, final PreviewPanelContext context) {
		// The cast requires the leading order to be a WorklistOrder, and only that order gets a
		// panel here.
		final JComponent orderComponent = getCriticalResultComponent((WorklistOrder)linkedOrders.getLeadingOrder());
		orderDisplayHandler.addComponent(orderComponent, "Critical Results");
	}

	/**
	 * Synchronized so that concurrent calls do not create two panels for the same order between
	 * get and put.
	 */
	private synchronized JComponent getCriticalResultComponent(final WorklistOrder order) {
		final WorkflowItemId orderId = WorklistOrderUtils.extractWorkflowItemId(order);
		CriticalResultPanel panel = (CriticalResultPanel)mCachedPreviews.get(orderId);
		// A miss, whether the id was never cached or has expired, builds a new panel that takes
		// the strategy the session holds at that moment.
		if (panel == null) {
			panel = new CriticalResultPanel(mSessionState, mCriticalResultServices, mSessionState
					.getCriticalResultPanelStrategy());
			mCachedPreviews.put(orderId, panel);
		}
		// Previews are never read-only, unlike the patient record panels.
		return panel.getCriticalResultComponent(order, false);
	}
}
