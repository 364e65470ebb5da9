/*
 * Holds predefined link groups and indexes them by workflow item id, so any member of a group can
 * look up the whole group. The constructor builds the index once. Each entry maps a member to the
 * ordered list of WorkflowItemIds of its group, taken from getAllOrders. When an id appears in
 * more than one group, the group listed later wins and a warning is logged.
 */
package com.syrobex.rwl.orderlinking;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.worklist.integration.OrderId;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PredefinedLinkedOrders {

	private final ImmutableList mListOfLinkedOrders;
	private final ImmutableMap mPredefinedLinkMap;

	public PredefinedLinkedOrders(ImmutableList<LinkedOrders> inListOfLinkedOrders) {
		mListOfLinkedOrders = inListOfLinkedOrders;
		mPredefinedLinkMap = createPredefinedLinkMap(mListOfLinkedOrders);
	}

	/**
	 * Returns null when the id belongs to no group.
	 */
	public ImmutableList getLinkedOrdersGroup(WorkflowItemId inWorkflowItemId) {
		return (ImmutableList) mPredefinedLinkMap.get(inWorkflowItemId);
	}

	public List getListOfOrderIds() {
		return mListOfLinkedOrders;
	}

	/**
	 * An order in no group yields a one-element set of its own id, so the result is never empty;
	 * otherwise it yields every member of its group, including itself.
	 */
	public ImmutableSet findPredefinedLinkedLeadingOrders(WorklistOrder inLeadingWorklistOrder) {
		WorkflowItemId leadingWorkflowItemId = WorklistOrderUtils.extractWorfklowItemId(inLeadingWorklistOrder);
		List localResult = (List) mPredefinedLinkMap.get(leadingWorkflowItemId);
		if (localResult == null) {
			return ImmutableSet.of(leadingWorkflowItemId);
		}
		return ImmutableSet.copyOf(localResult);
	}

	private static ImmutableMap createPredefinedLinkMap(ImmutableList<LinkedOrders> inListOfLinkedOrders) {
		Map resultMap = Maps.newHashMap();
		for (Iterator iter = inListOfLinkedOrders.iterator(); iter.hasNext();) {
			LinkedOrders orders = (LinkedOrders) iter.next();
			ImmutableList linkedOrdersList = convert(orders.getAllOrders());
			for (Iterator iter2 = linkedOrdersList.iterator(); iter2.hasNext();) {
				WorkflowItemId linkedOrderId = (WorkflowItemId) iter2.next();
				// Example: groups [A, B] then [B, C] map B and C to [B, C] but leave A mapped to
				// [A, B].
				if (resultMap.containsKey(linkedOrderId)) {
					DebugUtilities.printWarning("Predefined cross linking detected: " + linkedOrderId + " is part of two groups: " + resultMap.get(linkedOrderId) + " and "
							+ linkedOrdersList + ". Continuing using " + linkedOrdersList);
				}
				resultMap.put(linkedOrderId, linkedOrdersList);
			}
		}

		return ImmutableMap.copyOf(resultMap);
	}

	@SuppressWarnings("unchecked")
	private static ImmutableList convert(ImmutableList<OrderId> inListOfOrderIds) {
		List wiiList = Lists.newArrayList();
		for (Iterator iter = inListOfOrderIds.iterator(); iter.hasNext();) {
			OrderId orderId = (OrderId) iter.next();
			wiiList.add(new WorkflowItemId(orderId.getAccessionNumber(), orderId.getPatientId()));
		}

		return ImmutableList.copyOf(wiiList);
	}

	/**
	 * Both fields take part, but the map is derived from the list, so the list alone decides
	 * equality in practice.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mListOfLinkedOrders == null) ? 0 : mListOfLinkedOrders.hashCode());
		result = prime * result + ((mPredefinedLinkMap == null) ? 0 : mPredefinedLinkMap.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PredefinedLinkedOrders other = (PredefinedLinkedOrders) obj;
		if (mListOfLinkedOrders == null) {
			if (other.mListOfLinkedOrders != null)
				return false;
		} else if (!mListOfLinkedOrders.equals(other.mListOfLinkedOrders))
			return false;
		if (mPredefinedLinkMap == null) {
			if (other.mPredefinedLinkMap != null)
				return false;
		} else if (!mPredefinedLinkMap.equals(other.mPredefinedLinkMap))
			return false;
		return true;
	}

}
