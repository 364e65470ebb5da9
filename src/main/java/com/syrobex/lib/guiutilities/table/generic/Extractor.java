package com.syrobex.lib.guiutilities.table.generic;

/**
 * Reads the value for one column out of a row object.
 */
public interface Extractor<T>
{
	/**
	 * Extracts the value shown in a column from the given row.
	 */
	Object extractValue(final T row);
}
