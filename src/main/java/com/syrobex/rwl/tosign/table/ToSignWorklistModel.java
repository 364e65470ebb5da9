/*
 * Holds the signing items for the to-sign table, keyed by item ID in insertion order, and notifies
 * registered listeners after each bulk replacement. ToSignTableModel registers such a listener to
 * refresh the table.
 */
package com.syrobex.rwl.tosign.table;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ToSignWorklistModel implements GenericModel {

	public interface ToSignWorklistModelListener {

		public void modelChanged();
	}

	/**
	 * Maps SigningItemId to SigningItem; the linked map keeps items in the order their IDs were
	 * first put.
	 */
	private final LinkedHashMap mItems = Maps.newLinkedHashMap();
	private final List mListeners = Lists.newArrayList();

	public List getItems() {
		// Returns a copy, so changes to the returned list do not reach the model.
		return Lists.newArrayList(mItems.values());
	}

	public SigningItem getItem(SigningItemId itemId) {
		return (SigningItem) mItems.get(itemId);
	}

	public void replaceItems(List items) {
		// A null list fails here before clearing, leaving the current items in place.
		Preconditions.checkNotNull(items);
		mItems.clear();

		for (final Iterator iterator = items.iterator(); iterator.hasNext();) {
			SigningItem signingItem = (SigningItem) iterator.next();
			// On a duplicate ID the later item replaces the earlier value but keeps its first
			// position; items A1, B, A2, where A1 and A2 share an ID, give rows A2, B.
			mItems.put(signingItem.getItemId(), signingItem);
		}
		// Listeners hear a single change after the whole replacement, even when the list is empty.
		fireModelChanged();
	}

	public void addModelListener(ToSignWorklistModelListener listener) {
		// Listeners are kept in a list, so a listener added twice is notified twice.
		mListeners.add(listener);
	}

	public void removeModelListener(ToSignWorklistModelListener listener) {
		mListeners.remove(listener);
	}

	private void fireModelChanged() {
		for (final Iterator iterator = mListeners.iterator(); iterator.hasNext();) {
			ToSignWorklistModelListener listener = (ToSignWorklistModelListener) iterator.next();
			listener.modelChanged();
		}
	}
	
}
