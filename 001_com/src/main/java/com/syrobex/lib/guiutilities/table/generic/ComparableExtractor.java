package com.syrobex.lib.guiutilities.table.generic;

/**
 * Narrows the return type so that extracted values can be sorted.
 */
public interface ComparableExtractor extends Extractor
{
	@Override
	Comparable extractValue(final Object row);
}
