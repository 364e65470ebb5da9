/*
 * Combines three pieces of state behind the linked-orders cache interface: dictations indexed by
 * order id, Swing addendum actions per workflow item, and the dictation opened most recently.
 * Dictations go into an in-memory linked-orders cache built with an order-id extractor, and
 * lookups, adds, removes and size all delegate to it. Addendum actions are kept per item id so
 * that one call can enable or disable every registered button at once. The last opened dictation
 * starts as the null-dictation constant rather than null, so readers get an object even before
 * anything was opened.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictation;
import com.syrobex.rwl.orderlinking.InMemoryLinkedOrdersCache;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.orderlinking.LinkedOrdersCache;
import com.syrobex.worklist.integration.OrderId;

import java.util.Map;

import javax.swing.Action;

public class BiDirectionalRadWhereDictationCache implements LinkedOrdersCache {

	/**
	 * Does all dictation storage; this class adds no indexing of its own.
	 */
	private final LinkedOrdersCache mRadWhereDictationsCache;
	private final AddendumButtonActions mAddendumActionCache;
	/**
	 * Replaced only through the setter; nothing here clears it back to the null dictation.
	 */
	private RadWhereDictation mLastOpenedDictation;

	public BiDirectionalRadWhereDictationCache() {
		mLastOpenedDictation = RadWhereDictation.NULL_DICTATION;
		mRadWhereDictationsCache = new InMemoryLinkedOrdersCache(BiDirectionalRadWhereUtilities.createOrderIdsExtractor());
		mAddendumActionCache = new AddendumButtonActions();
	}

	@Override
	public LinkedOrders getLinkedOrder(final OrderId orderId) {
		return mRadWhereDictationsCache.getLinkedOrder(orderId);
	}

	public void add(final RadWhereDictation linkedOrders) {
		mRadWhereDictationsCache.add(linkedOrders);
	}

	public void remove(final RadWhereDictation linkedOrders) {
		mRadWhereDictationsCache.remove(linkedOrders);
	}

	public void setAddendumButtonEnabled(final boolean enabled) {
		mAddendumActionCache.setAddendumButtonEnabled(enabled);
	}

	public void addAddendumAction(final Action addendumButtonAction, final UniversalWorkflowItemId id) {
		mAddendumActionCache.addAction(addendumButtonAction, id);
	}

	public void removeAddendumAction(final UniversalWorkflowItemId itemId) {
		mAddendumActionCache.removeActionFor(itemId);
	}

	public RadWhereDictation getLastOpenedDictation() {
		return mLastOpenedDictation;
	}

	public void setLastOpenedDictation(final RadWhereDictation lastOpenedDictation) {
		mLastOpenedDictation = lastOpenedDictation;
	}

	@Override
	public int size() {
		return mRadWhereDictationsCache.size();
	}

	@Override
	public void remove(final Object linkedOrdersToRemove) {
		remove((RadWhereDictation) linkedOrdersToRemove);
	}

	@Override
	public void add(final Object linkedOrders) {
		add((RadWhereDictation) linkedOrders);
	}

	/**
	 * Holds one action per workflow item id; the outer class owns the only instance.
	 */
	private static final class AddendumButtonActions {

		private final Map mAddendumActions;

		public AddendumButtonActions() {
			// A linked map keeps registration order, so buttons are enabled or disabled in the
			// order they were added.
			mAddendumActions = Maps.newLinkedHashMap();
		}

		private void setAddendumButtonEnabled(final boolean enabled) {
			// An empty map makes this a no-op.
			for (final Object element : mAddendumActions.values()) {
				((Action) element).setEnabled(enabled);
			}
		}

		private void addAction(final Action action, final UniversalWorkflowItemId id) {
			Preconditions.checkNotNull(action);
			Preconditions.checkNotNull(id);
			// Registering a second action for the same id replaces the first, and null arguments
			// are rejected by Guava's checks before anything is stored.
			mAddendumActions.put(id, action);
		}

		private void removeActionFor(final UniversalWorkflowItemId id) {
			// Removing an id that was never registered changes nothing.
			mAddendumActions.remove(id);
		}
	}
}
