package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link PresentationStateIndex} holds an index of presentation states by referenced series UID and referenced SOP Instance UID.
 * Each presentation state can have multiple references. Every such reference is indexed individually to quickly locate the
 * relevant presentation state.
 */
public final class PresentationStateIndex {

	/**
	 * There are two levels: the outer key comes from getReferences, the inner key is the
	 * referenced UID, and the value is the chosen presentation state.
	 */
	private final Map entriesByUid = Maps.newHashMap();
	/**
	 * Holds the parent UIDs already warned about. clear() leaves this set intact, so each parent
	 * is warned about at most once per index.
	 */
	private final Set warnedUids = Sets.newHashSet();

	/**
	 * Index a new presentation state for all its referenced SOP Instance UIDs. If an existing presentation state for one or more UID
	 * exists, the most recent presentation state (content date and time) is used.
	 *
	 * @param sopInstance
	 *            the instance to index
	 */
	public void index(final CachedInstance sopInstance) {
		// The inner map is created on the first use of each outer key.
		for (final String referenceSopClassUid : (List<String>) sopInstance.getReferences()) {
			Map entriesByReferencedUid = (Map) entriesByUid.get(referenceSopClassUid);
			if (entriesByReferencedUid == null) {
				entriesByReferencedUid = new HashMap();
				entriesByUid.put(referenceSopClassUid, entriesByReferencedUid);
			}
			indexReferences(entriesByReferencedUid, sopInstance, referenceSopClassUid);

		}
	}

	/**
	 * Return the presentation state referencing the first of the given images that has one, or null if there is none.
	 */
	public CachedInstance findPresentation(final SeriesHeader header, final List referencedImages) {
		// The series instance UID is used as the outer key. The result is null when nothing is
		// indexed under it.
		final String sopClassUid = header.getSeriesInstanceUid();
		if (!entriesByUid.containsKey(sopClassUid)) {
			return null;
		}

		// The first image in list order that has a presentation state wins.
		for (final Iterator it = referencedImages.iterator(); it.hasNext();) {
			final CachedInstance presentationState = lookup(sopClassUid, header.getImageSopInstanceUid((ImageId) it.next()));
			if (presentationState != null) {
				return presentationState;
			}

		}
		return null;
	}

	/**
	 * A set is built, so an instance indexed under several UIDs appears once.
	 */
	public ImmutableSet getAll() {
		final ImmutableSet.Builder builder = ImmutableSet.builder();
		for (final Object builderMap : entriesByUid.values()) {
			builder.addAll(((Map) builderMap).values());
		}
		return builder.build();
	}

	public void clear() {
		entriesByUid.clear();
	}

	public String getLabel() {
		final Optional mostRecentPr = findMostRecent();
		if (!mostRecentPr.isPresent()) {
			return "";
		}

		return ((CachedInstance) mostRecentPr.get()).getUid();
	}

	public String getDescription() {
		final Optional mostRecentPr = findMostRecent();
		if (!mostRecentPr.isPresent()) {
			return "";
		}

		return ((CachedInstance) mostRecentPr.get()).getDescription();
	}

	private Optional findMostRecent() {
		final ImmutableList entries = allEntries();
		if (entries.isEmpty()) {
			return Optional.absent();
		}
		// The entry with the lowest getIndex() is chosen. Ties follow HashMap iteration order,
		// which is unspecified.
		final List sortedEntries = Ordering.from(byInstanceNumber()).sortedCopy(entries);
		return Optional.of((CachedInstance) sortedEntries.get(0));
	}

	/**
	 * Unlike getAll, this keeps duplicates, which does not change the minimum picked by
	 * findMostRecent.
	 */
	private ImmutableList allEntries() {
		final ImmutableList.Builder builder = ImmutableList.builder();
		for (final Object builderMap : entriesByUid.values()) {
			builder.addAll(((Map) builderMap).values());
		}
		return builder.build();
	}

	private static Comparator byInstanceNumber() {
		return new Comparator() {
			@Override
			public int compare(final Object obj1, final Object obj2) {
				return compareInstances((CachedInstance) obj1, (CachedInstance) obj2);
			}

			private int compareInstances(final CachedInstance pr1, final CachedInstance pr2) {
				final Integer idx1 = new Integer(pr1.getIndex());
				final Integer idx2 = new Integer(pr2.getIndex());

				// Integer.compareTo avoids the overflow that subtracting two indexes could cause.
				return idx1.compareTo(idx2);
			}
		};
	}

	private CachedInstance lookup(final String sopClassUid, final String sopInstanceUid) {
		final Map entriesByReferencedUid = (Map) entriesByUid.get(sopClassUid);
		if (entriesByReferencedUid == null) {
			return null;
		}
		return (CachedInstance) entriesByReferencedUid.get(sopInstanceUid);
	}

	private void indexReferences(final Map entriesByReferencedUid, final CachedInstance sopInstance,
			final String referenceSopClassUid) {
		for (final String referencedUid : (List<String>) sopInstance.getReferencesFor(referenceSopClassUid)) {
			// The first state seen for a UID is stored as is. Later ones go through the date
			// comparison.
			if (!entriesByReferencedUid.containsKey(referencedUid)) {
				entriesByReferencedUid.put(referencedUid, sopInstance);
				continue;
			}

			// check for the most recent presentation state, there cannot be multiple PS for a referenced SOP instance, do NOT fail
			// because of this, but log a warning nonetheless.
			final CachedInstance oldInstance = (CachedInstance) entriesByReferencedUid.get(referencedUid);
			CachedInstance newInstance = sopInstance;
			CachedInstance disregardedInstance = oldInstance;
			// The existing entry is kept only when isNewerThan says it is newer. Otherwise the
			// incoming instance replaces it, including on equal dates.
			if (isNewerThan(oldInstance, sopInstance)) {
				newInstance = oldInstance;
				disregardedInstance = sopInstance;
			}

			entriesByReferencedUid.put(referencedUid, newInstance);

			// One warning is issued per parent UID of the discarded instance, however many
			// references collide.
			if (!warnedUids.contains(disregardedInstance.getParentUid())) {
				warnedUids.add(disregardedInstance.getParentUid());

				DebugUtilities.printWarning("Duplicate presentation SOP instances for referenced SOP instance "
						+ referencedUid + " keeping the most recent one.");
			}

		}
	}

	private static boolean isNewerThan(final CachedInstance pr1, final CachedInstance pr2) {
		final Date content1 = pr1.getDate();
		final Date content2 = pr2.getDate();

		// A missing date on the first argument counts as newer, so an undated existing entry is
		// kept.
		if (content1 == null) {
			return true;
		}
		if (content2 == null) {
			return false;
		}

		return content1.after(content2);
	}

}
