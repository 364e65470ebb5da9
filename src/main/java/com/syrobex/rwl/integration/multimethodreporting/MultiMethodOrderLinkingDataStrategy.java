/*
 * Supplies order-linking data for the multi-method reporting integration to the base strategy.
 * Existing links come from the worklist data service's order linking service, opened items come
 * from the shared opened-dictations tracker, and no predefined links are ever offered. The flag
 * given at construction decides whether existing links may be queried at all.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.AbstractOrderLinkingDataStrategy;
import com.syrobex.rwl.orderlinking.OrderLinkingUtilities;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

public class MultiMethodOrderLinkingDataStrategy extends AbstractOrderLinkingDataStrategy
{
	private final MultiMethodDictationSystemOpenedDictationsTracker mOpenedDictationsTracker;
	/**
	 * When false, getExistingLinkingInformation throws instead of querying.
	 */
	private final boolean mShouldStoreLinkingInformation;

	public MultiMethodOrderLinkingDataStrategy(WorklistDataService worklistDataService,
			LocalOrderStateTracker localOrderStateTracker,
			PreferenceNodeInterface preferenceNode,
			Component parent,
			MultiMethodDictationSystemOpenedDictationsTracker openedDictationsTracker,
			boolean shouldStoreLinkingInformation)
	{
		super(worklistDataService, localOrderStateTracker, preferenceNode, parent);
		this.mOpenedDictationsTracker = openedDictationsTracker;
		this.mShouldStoreLinkingInformation = shouldStoreLinkingInformation;
	}

	public List getExistingLinkingInformation(final List orderIds)
	{
		DebugUtilities.printTrace("Querying for existing linked orders with OrderIds: " + orderIds);
		// The flag is checked before any query, so a caller with linking disabled gets
		// IllegalStateException and no service call is made.
		if (!mShouldStoreLinkingInformation) {
			throw new IllegalStateException("The current PACS does not support Order Linking: Order Linking should have been disabled by the call the createOrderLinkerSpi.");
		}

		List linkedOrders = OrderLinkingUtilities.queryLinkingInformation(super
				.getWorklistDataService()
				.getOrderLinkingService(), orderIds);
		return linkedOrders;
	}

	public ImmutableSet<UniversalWorkflowItemId> getOpenedUniversalItemIds()
	{
		// Delegates to the tracker, which owns the set of opened dictations.
		return this.mOpenedDictationsTracker.getOpenedDictations();
	}

	public List getPredefinedLinkingInformation(List orderIds)
	{
		// Returns a new, empty, mutable list on each call.
		return Lists.newArrayList();
	}

	/**
	 * Collections2.filter returns a live view backed by orderIds, so later changes to that list
	 * show through; every element equal to the leading id is dropped, e.g. [A, B, A] with A
	 * leading gives [B].
	 */
	public static Collection<WorkflowItemId> filterLeadingOrderFromOrders(List<WorkflowItemId> orderIds, final WorkflowItemId leadingItemId)
	{
		return Collections2.<WorkflowItemId> filter(orderIds,
				new Predicate<WorkflowItemId>() {
					public boolean apply(WorkflowItemId input) {
						return !input.equals(leadingItemId);
					}
				});
	}
}
