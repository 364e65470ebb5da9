package com.syrobex.lib.guiutilities.table.generic;

/**
 * Binds an extractor to a specific model.
 */
public interface ExtractorFactory
{
	// creates the extractor for the given model
	ComparableExtractor create(final GenericModel model);
}
