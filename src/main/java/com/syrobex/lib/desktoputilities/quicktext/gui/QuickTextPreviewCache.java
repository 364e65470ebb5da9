/*
 * Keeps generated HTML previews of quick texts keyed by id, so the QuickTextPreviewGenerator
 * produces each preview once until removeFromCache or clearCache evicts it.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextPreviewGenerator;

import java.util.HashMap;
import java.util.Map;

public class QuickTextPreviewCache {
	private final Map mCache = new HashMap();
	private final QuickTextPreviewGenerator mQuickTextPreviewGenerator;

	public QuickTextPreviewCache(QuickTextPreviewGenerator quickTextPreviewGenerator) {
		mQuickTextPreviewGenerator = quickTextPreviewGenerator;
	}

	public String getPreview(QuickText quickText) {
		// Every method checks for the event dispatch thread first, which keeps the unsynchronized
		// map on one thread.
		EventQueueUtilities.ensureEventDispatcherThread();
		String id = quickText.getId();
		// A null id skips the lookup, so such a quick text is regenerated on every call.
		if (id != null && mCache.containsKey(id)) {
			return (String) mCache.get(id);
		}
		String preview = mQuickTextPreviewGenerator.generatePreview(quickText);
		mCache.put(id, preview);
		return preview;
	}

	public void removeFromCache(QuickText quickText) {
		EventQueueUtilities.ensureEventDispatcherThread();
		mCache.remove(quickText.getId());
	}

	public void clearCache() {
		EventQueueUtilities.ensureEventDispatcherThread();
		mCache.clear();
	}
}
