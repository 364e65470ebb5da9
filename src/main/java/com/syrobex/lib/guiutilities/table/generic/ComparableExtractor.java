/*
 * Narrows Extractor so the extracted column value is Comparable and can be sorted.
 */
package com.syrobex.lib.guiutilities.table.generic;

public interface ComparableExtractor<T> extends Extractor<T>
{
	@Override
	Comparable extractValue(final T row);
}
