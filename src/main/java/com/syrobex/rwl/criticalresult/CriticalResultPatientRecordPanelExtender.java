/*
 * Shows a critical result panel for each order in the patient record and keeps one panel per
 * workflow item id. extendPatientOrderDisplay gets or creates the order's panel and adds it under
 * "Critical Results". confirmClosing gathers closing metadata from every cached panel that has
 * some. refresh drops cached panels that cannot be invalidated and invalidates the rest. A dropped
 * order gets a new panel the next time it is shown. Every panel shares the one service wrapper and
 * the session state.
 */
package com.syrobex.rwl.criticalresult;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.rwl.feature.AbstractPatientRecordPanelExtender;
import com.syrobex.rwl.feature.OrderDisplayContainer;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.collections.Predicate;

public class CriticalResultPatientRecordPanelExtender extends AbstractPatientRecordPanelExtender {

	/**
	 * Built once from the session's base URL, username and session id tracker, and shared by every
	 * panel this extender creates.
	 */
	private final CriticalResultServiceWrapper mCriticalResultServices;
	private final CriticalResultWorklistFeatureSessionState mSessionState;

	/**
	 * Keyed by WorkflowItemId, with CriticalResultPanel values. Not final because refresh replaces
	 * it with a filtered map.
	 */
	private Map mCriticalResultPanelsByOrder = Maps.newHashMap();

	public CriticalResultPatientRecordPanelExtender(final CriticalResultWorklistFeatureSessionState sessionState) {
		mCriticalResultServices = new CriticalResultServiceWrapper(sessionState.getSessionInfoProvider()
				.getBaseUrl(), sessionState.getSessionInfoProvider().getUsername(), sessionState
				.getSessionInfoProvider().getSessionIdTracker());
		mSessionState = sessionState;
	}

	public void extendPatientOrderDisplay(final WorklistOrder order, final boolean isPrimaryOrder,
			final boolean isOtherOrderLocked, final OrderDisplayContainer orderDisplayHandler) {

		// The panel is read-only when this is the primary order or when another order is locked.
		final JComponent orderComponent = getCriticalResultComponent(order, isPrimaryOrder || isOtherOrderLocked);
		orderDisplayHandler.addComponent(orderComponent, "Critical Results");
	}

	public ImmutableList confirmClosing() {
		final Builder builder = ImmutableList.builder();
		for (final Iterator i = mCriticalResultPanelsByOrder.values().iterator(); i.hasNext();) {
			final CriticalResultPanel panel = (CriticalResultPanel)i.next();
			final ClosingMetadata metadata = panel.getClosingMetadata();
			// A panel with nothing to report returns null and adds nothing, so the list can be
			// empty.
			if (metadata != null) {
				builder.add(metadata);
			}
		}
		return builder.build();
	}

	public void refresh() {
		final Predicate canBeInvalidatedPredicate = new Predicate() {
			public boolean evaluate(final Object object) {
				// The filter passes map entries, so the panel is read from the entry's value.
				return ((CriticalResultPanel)((Map.Entry)object).getValue()).canBeInvalidated();
			}
		};

		// keep and invalidate only the panels that can be invalidated
		mCriticalResultPanelsByOrder = CollectionUtilities.filter(mCriticalResultPanelsByOrder,
				canBeInvalidatedPredicate);
		// Only panels that survived the filter are invalidated. The dropped ones are rebuilt later
		// by getCriticalResultComponent.
		for (final Iterator i = mCriticalResultPanelsByOrder.values().iterator(); i.hasNext();) {
			final CriticalResultPanel panel = (CriticalResultPanel)i.next();
			panel.invalidate();
		}
	}

	private JComponent getCriticalResultComponent(final WorklistOrder order, final boolean readOnly) {
		final WorkflowItemId orderId = WorklistOrderUtils.extractWorkflowItemId(order);
		// Repeated displays of the same order reuse its cached panel.
		CriticalResultPanel panel = (CriticalResultPanel)mCriticalResultPanelsByOrder.get(orderId);
		if (panel == null) {
			panel = new CriticalResultPanel(mSessionState, mCriticalResultServices, mSessionState
					.getCriticalResultPanelStrategy());
			mCriticalResultPanelsByOrder.put(orderId, panel);
		}
		return panel.getCriticalResultComponent(order, readOnly);
	}
}
