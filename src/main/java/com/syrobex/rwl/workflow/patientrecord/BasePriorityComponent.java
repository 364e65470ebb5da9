/*
 * Keeps a map from item id to priority key and reports the highest priority stored. update merges
 * new entries over old ones but never removes an id, so the highest priority covers every id ever
 * supplied, including ones missing from later updates.
 */
package com.syrobex.rwl.workflow.patientrecord;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class BasePriorityComponent {
	private final Map mItemIdPriorityAssociations;

	public BasePriorityComponent() {
		mItemIdPriorityAssociations = Maps.newHashMap();
	}

	public void update(final ImmutableMap updatedItemIdPriorityAssociations) {
		Object itemId;
		// The put sits in the loop's update clause, so it runs after the body has set itemId. Each
		// key's value replaces any earlier one.
		for (Iterator i = updatedItemIdPriorityAssociations.keySet().iterator(); i.hasNext(); mItemIdPriorityAssociations.put(itemId, updatedItemIdPriorityAssociations.get(itemId))){
			itemId = i.next();
		}

	}

	public WorklistPropertyKey getHighestPropertyKey() {
		Collection itemIdPriorities = mItemIdPriorityAssociations.values();
		// Returns null when nothing has been stored. Otherwise it sorts the values with
		// SORT_HIGH_FIRST and takes the first.
		return itemIdPriorities.isEmpty() ? null : (WorklistPropertyKey)CollectionUtilities.sort(itemIdPriorities, WorklistPropertyKey.SORT_HIGH_FIRST).get(0);
	}
}
