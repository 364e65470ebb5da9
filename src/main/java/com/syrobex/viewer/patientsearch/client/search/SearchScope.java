/*
 * Declares three search-scope constants with no fields or behavior.
 */
package com.syrobex.viewer.patientsearch.client.search;

public enum SearchScope {
	SEARCH_ALL(),
	SEARCH_INTERNAL(),
	SEARCH_TEACHING_FILES();
}
