/*
 * Maps worklist items to the data service they were loaded from, through one static shared
 * instance. register stores each item of a list against one service, lookup returns that service
 * or null for an item never registered, and clear drops every entry.
 */
package com.syrobex.twl.dataservice;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.AbstractReferenceMap;
import org.apache.commons.collections.map.ReferenceIdentityMap;

/**
 * Class that associates {@link TranscriptionistDataService} instances to {@link TranscriptionistWorklistItem} instances.
 */
public class TranscriptionistDataServiceRegistry {

	/**
	 * Keys are weak and matched by identity (==), not equals, so an equal but distinct copy of an
	 * item is not found, and an entry can disappear once its item is no longer strongly reachable;
	 * the synchronized wrapper lets threads register and look up concurrently.
	 */
	private final Map mServicesByItem = Collections.synchronizedMap(new ReferenceIdentityMap(AbstractReferenceMap.WEAK, 0, true));

	private static final TranscriptionistDataServiceRegistry mInstance = new TranscriptionistDataServiceRegistry();

	public static void register(final TranscriptionistDataService dataService, final List items) {

		mInstance.putAll(dataService, items);
	}

	public static TranscriptionistDataService lookup(final TranscriptionistWorklistItem item) {

		return mInstance.getDataService(item);
	}

	public static void clear() {

		mInstance.mServicesByItem.clear();
	}

	private void putAll(final TranscriptionistDataService dataService, final List items) {

		// Each element must be a TranscriptionistWorklistItem, or a ClassCastException stops the
		// loop after earlier items are already stored; registering an item again replaces its
		// previous service.
		for (final Iterator iter = items.iterator(); iter.hasNext();) {
			final TranscriptionistWorklistItem item = (TranscriptionistWorklistItem) iter.next();
			mServicesByItem.put(item, dataService);
		}
	}

	private TranscriptionistDataService getDataService(final TranscriptionistWorklistItem item) {

		return (TranscriptionistDataService) mServicesByItem.get(item);
	}

}
