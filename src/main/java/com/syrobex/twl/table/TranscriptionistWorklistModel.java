/*
 * Keeps the worklist items in one internal list that replaceItems swaps wholesale, telling
 * registered listeners after each non-null replacement.
 */
package com.syrobex.twl.table;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;

import java.util.List;

/**
 * Holds the current worklist items and notifies listeners when they are replaced.
 */
public class TranscriptionistWorklistModel implements GenericModel {
	private final List<TranscriptionistWorklistItem> mItems = Lists.newArrayList();
	private List<TranscriptionistWorklistModelListener> mListeners = Lists.newArrayList();

	public List<TranscriptionistWorklistItem> getItems() {
		// Returns a snapshot copy, so callers cannot change the internal list and later
		// replacements do not show in lists already returned.
		return ImmutableList.copyOf(mItems);
	}

	/**
	 * The old items are cleared first; a null list leaves the model empty and returns before
	 * listeners are notified.
	 */
	public void replaceItems(List<TranscriptionistWorklistItem> items) {
		mItems.clear();

		if (items == null) {
			return;
		}

		mItems.addAll(items);
		fireModelChanged();
	}

	public void addModelListener(TranscriptionistWorklistModelListener listener) {
		// Adding the same listener twice makes it notified twice, and remove takes out only its
		// first occurrence.
		mListeners.add(listener);
	}

	public void removeModelListener(TranscriptionistWorklistModelListener listener) {
		mListeners.remove(listener);
	}

	private void fireModelChanged() {
		// Listeners must not add or remove listeners inside modelChanged, since changing the
		// ArrayList during this loop throws ConcurrentModificationException.
		for (TranscriptionistWorklistModelListener listener : mListeners) {
			listener.modelChanged();
		}
	}

	/**
	 * Listens to changes in the model.
	 */
	public static interface TranscriptionistWorklistModelListener {
		void modelChanged();
	}
}
