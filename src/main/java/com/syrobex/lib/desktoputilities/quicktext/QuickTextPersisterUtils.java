package com.syrobex.lib.desktoputilities.quicktext;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextUtilities;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.persistence.Fetcher;
import com.syrobex.lib.desktoputilities.persistence.PersistenceUtils;
import com.syrobex.lib.desktoputilities.persistence.Persister;
import com.syrobex.lib.desktoputilities.persistence.cache.SynchronizedCache;

/**
 * Factory methods for quick text persisters backed by a synchronized cache and sorted by name.
 */
public final class QuickTextPersisterUtils {

	/**
	 * Creates a caching persister for a given fetcher and persister, which uses the {@link QuickTextUtilities} to
	 * extract an id of a quick text.
	 * 
	 * @param fetcher
	 *            The actual fetcher for the cache.
	 * @param persister
	 *            The actual persister for the cache and the persister.
	 * @return The caching persister.
	 */
	public static CachingPersister createCachingQuickTextPersister(final Fetcher fetcher,
																   final Persister persister) {
		// Ids come from the quick text utility's id function; use the three-argument form for a
		// different key.
		return createCachingQuickTextPersister(fetcher, persister, QuickTextUtilities.getIdFunction());
	}

	/**
	 * Creates a caching persister for a given fetcher and persister, which uses the provided idExtractor to retrieve
	 * the unique ids of the quick texts. The resulting content will be sorted by quick text name.
	 * 
	 * @param fetcher
	 *            The actual fetcher for the cache.
	 * @param persister
	 *            The actual persister for the cache and the persister.
	 * @param idExtractor
	 *            captures the id of a quick text.
	 * @return The caching persister.
	 */
	public static CachingPersister createCachingQuickTextPersister(final Fetcher fetcher,
																   final Persister persister,
																   final Function idExtractor) {
		// The cache keys entries by idExtractor, so two quick texts with the same extracted id
		// share one slot.
		return PersistenceUtils.createSortedCachingPersister(fetcher,
				persister,
				SynchronizedCache.createCache(idExtractor),
				QuickTextUtilities.createNameComparator());
	}

	/**
	 * Creates a read-only version of the caching persister, which does not make any modifications to the server
	 * repository.
	 * 
	 * @param fetcher
	 *            The actual fetcher for the cache.
	 * @param idExtractor
	 *            captures the id of a quick text.
	 * @return The caching persister.
	 */
	public static CachingPersister createReadOnlyCachingQuickTextPersister(final Fetcher fetcher,
																		   final Function idExtractor) {
		// Writes go to the null persister, so adds and updates stay in the cache and never reach
		// the server.
		return createCachingQuickTextPersister(fetcher, nullPersister(), idExtractor);
	}

	public static Persister nullPersister() {
		return Persister.NULL_PERSISTER;
	}

	/**
	 * Extracts the quick text from an identity id extractor function.
	 * 
	 * @return The quick text being extracted as the id.
	 */
	public static Function<Object, Object> identityIdExtractor() {
		// Uses the quick text itself as its key, so equality of the objects decides duplicates.
		return Functions.identity();
	}

}
