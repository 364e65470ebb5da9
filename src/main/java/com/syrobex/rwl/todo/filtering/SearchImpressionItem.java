/*
 * Lists the three impression filter choices, each with an id stored in saved preferences and a
 * display label. resolveId scans the constants for the one whose id equals the given string and
 * throws a RuntimeException when none matches, for example with a null or misspelled id.
 */
package com.syrobex.rwl.todo.filtering;

public enum SearchImpressionItem {

	ALL_ORDERS("ALL_ORDERS", "All orders"),
	WITH_IMPRESSIONS("WITH_IMPRESSIONS", "With impressions"),
	WITH_IMPRESSION_DISCREPANCIES("WITH_IMPRESSION_DISCREPANCIES", "With impression discrepancies");

	private final String mLabel;
	private final String mId;

	private SearchImpressionItem(String id, String label) {
		mId = id;
		mLabel = label;
	}

	public String getLabel() {
		return mLabel;
	}

	public String getId() {
		return mId;
	}

	public static SearchImpressionItem resolveId(String id) {
		for (SearchImpressionItem tool : values()) {
			if (tool.getId().equals(id)) {
				return tool;
			}
		}
		throw new RuntimeException("\"" + id + "\" is unknown. It cannot be converted to a SearchImpressionItem.") {
		};
	}
}
