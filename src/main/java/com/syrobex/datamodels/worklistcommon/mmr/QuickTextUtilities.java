package com.syrobex.datamodels.worklistcommon.mmr;

import DataStructures.CollectionUtilities;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuickTextUtilities {

	private static final String FIELD_ATTRIBUTE = "mm:field";

	/**
	 * Check whether the quick text content contains field attributes.
	 */
	public static boolean hasFields(QuickText quickText) {
		String content = quickText.getContent();
		if (content == null) {
			return false;
		}

		// A plain substring test, so the text "mm:field" anywhere in the content counts, not only
		// as an attribute.
		return content.contains(FIELD_ATTRIBUTE);
	}

	/**
	 * Get Name function.
	 */
	public static Function<QuickText, String> getNameFunction() {
		Function<QuickText, String> nameFun = new Function<QuickText, String>() {

			@Override
			public String apply(QuickText quickText) {
				return quickText.getName();
			}
		};
		return nameFun;
	}

	/**
	 * Get a unique identifier of the format <b>NameSpace.Id</b>
	 */
	public static String getQuickTextUniqueId(QuickText quickText) {
		// For example, namespace "mmodal" and id "12" give "mmodal.12". A null namespace throws
		// NullPointerException.
		return quickText.getNameSpace().getNameSpaceName() + "." + quickText.getId();
	}

	/**
	 * Get Identifier function.
	 */
	public static Function<QuickText, String> getIdFunction() {
		Function<QuickText, String> idFun = new Function<QuickText, String>() {

			@Override
			public String apply(QuickText quickText) {
				return quickText.getId();
			}
		};
		return idFun;
	}

	/**
	 * Compute the default quicktext shortcuts, mapped by quicktext unique id.
	 * <p>
	 * Shortcuts are lowercase prefixes of the quicktext name with whitespace removed, at least 3 characters long when the
	 * name allows it, and are unique.
	 * <p>
	 * Note: in case of collision, the first encountered quicktext (using the default sort rule {@link #createComparator()})
	 * gets the avail shortcut.
	 */
	public static Map<String, String> generateDefaultShortCuts(Collection<QuickText> quickTexts) {

		List<String> computedNames = Lists.newLinkedList();
		Map<String, String> quickTextIdToShortcutMap = Maps.newHashMap();

		// Sorting by unique id makes the result deterministic: on a collision, the quick text with
		// the lower unique id keeps the shorter shortcut.
		List<QuickText> sortedList = CollectionUtilities.sort(quickTexts, createComparator());
		for (QuickText quickText : sortedList) {
			String shortcut = generateDefaultShortCut(quickText, computedNames);
			// Keep track of computed shortcuts
			computedNames.add(shortcut);
			String quickTextUniqueId = getQuickTextUniqueId(quickText);
			// For a duplicate unique id the first shortcut is kept, though the second one is still
			// reserved in computedNames.
			if (!quickTextIdToShortcutMap.containsKey(quickTextUniqueId)) {
				quickTextIdToShortcutMap.put(quickTextUniqueId, shortcut);
			}

		}

		return quickTextIdToShortcutMap;
	}

	/**
	 * Extract a set of quicktext names
	 */
	public static Set<String> extractKnownQuickTextNames(Collection<QuickText> quickTexts) {
		Set<String> names = Sets.newHashSet(Collections2.transform(quickTexts, getNameFunction()));
		return names;
	}

	/**
	 * Compute the default shortcut of a quicktext: the shortest lowercase prefix of its name (whitespace removed), at least
	 * 3 characters long when the name allows it, that is not in the given names. Returns null if no such prefix exists.
	 */
	public static String generateDefaultShortCut(QuickText quickText, Collection<String> currentNames) {
		// A null name yields no shortcut.
		final String name = quickText.getName() != null ? quickText.getName().replaceAll("\\s", "") : null;
		if (name == null) {
			return null;
		}
		int minimum = 3;
		int size = name.length();
		String shortcut = null;
		do {
			// For example, with name "Chest X" and "che" taken, the next try is "ches". A name
			// shorter than 3 characters yields the whole name. An empty name yields "".
			minimum = Math.min(minimum, size);
			shortcut = name.toLowerCase().substring(0, minimum);
			minimum++;

		} while (currentNames.contains(shortcut) && minimum <= size);

		// Fail safe
		if (currentNames.contains(shortcut)) {
			DebugUtilities.printWarning("Could not generate a default shortcut for the quick text [" + quickText.toString() +
					"], since there " +
					"appears to already be a shortcut with the name: " + quickText.getName());
			shortcut = null;
		}
		return shortcut;
	}

	public static final Function<QuickText, String> UNIQUE_ID_EXTRACTOR = new Function<QuickText, String>() {

		@Override
		public String apply(QuickText quickText) {
			return getQuickTextUniqueId(quickText);
		}

	};

	/**
	 * Extract a set of unique ids from the set of quicktext.
	 *
	 */
	public static ImmutableSet<String> extractUniqueIds(Collection<QuickText> quickTexts) {
		// Duplicate unique ids collapse into one entry.
		return ImmutableSet.copyOf(Collections2.transform(quickTexts, UNIQUE_ID_EXTRACTOR));
	}

	public static boolean containsQuickText(Collection<QuickText> quickTexts, QuickText quickText) {
		return extractUniqueIds(quickTexts).contains(getQuickTextUniqueId(quickText));
	}

	public static QuickText getQuickTextByUniqueId(Collection<QuickText> quickTexts, QuickText quickText) {
		for (QuickText currentQuickText : quickTexts) {
			if (isIdsEqual(quickText, currentQuickText)) {
				return currentQuickText;
			}
		}
		return null;
	}

	/**
	 * Same test as isQuickTextIdsEqual.
	 */
	public static boolean isIdsEqual(QuickText q1, QuickText q2) {
		return getQuickTextUniqueId(q1).equals(getQuickTextUniqueId(q2));
	}

	public static Comparator createNameComparator() {
		Comparator c = new Comparator<QuickText>() {

			@Override
			public int compare(QuickText o1, QuickText o2) {
				// A null quick text or null name sorts first. Names compare case-insensitively, so
				// "abc" and "ABC" compare equal.
				String s1 = o1 == null ? null : o1.getName();
				String s2 = o2 == null ? null : o2.getName();

				// Identity check; it covers both sides null.
				if (s1 == s2) {
					return 0;
				}

				if (s1 == null) {
					return -1;
				}

				if (s2 == null) {
					return 1;
				}

				return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
			}
		};

		return c;
	}

	/**
	 * Create a comparator that sort by ascending name space followed by id order
	 */
	private static Comparator createComparator() {
		Comparator c = new Comparator<QuickText>() {

			@Override
			public int compare(QuickText o1, QuickText o2) {
				// Plain case-sensitive string order on "namespace.id". Ids compare as text, so
				// "ns.10" sorts before "ns.9".
				return getQuickTextUniqueId(o1).compareTo(getQuickTextUniqueId(o2));
			}
		};
		return c;
	}

	/**
	 * Return the quicktext short cut given the quicktext unique Id and map of quicktext id to short cut.
	 */
	public static String getQuickTextShortCut(QuickText quickText, Map<String, String> quickTextIdToShortcut) {
		// The quicktext short cut
		String shortcut = null;
		String quickTextUniqueId = QuickTextUtilities.getQuickTextUniqueId(quickText);
		shortcut = quickTextIdToShortcut.get(quickTextUniqueId);

		if (shortcut == null) {
			DebugUtilities.printWarning("No shortcut keys assigned to quick text with id [" + quickTextUniqueId + "]. It will" +
					" not be possible to insert this quick text with a" + " shortcut.");
		}

		return shortcut;
	}

	/**
	 * Check for quick text id equals.
	 *
	 */
	public static boolean isQuickTextIdsEqual(QuickText a, QuickText b) {
		return getQuickTextUniqueId(a).equals(getQuickTextUniqueId(b));
	}

	/**
	 * Return the shortcut given a set of quick texts. Using QuickTextUtilities. isQuickTextIdsEqual to compare the quick text ids.
	 */
	public static String getShortcutForQuickText(ImmutableMap<String, QuickText> shortcutToQuickText, QuickText quickText) {
		// Linear scan; if several shortcuts map to the same id, the first in map order wins.
		for (Map.Entry<String, QuickText> entry : shortcutToQuickText.entrySet()) {
			if (isQuickTextIdsEqual(quickText, entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}
}
