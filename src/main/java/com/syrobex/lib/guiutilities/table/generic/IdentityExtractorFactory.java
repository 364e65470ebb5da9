/*
 * Ignores the model and returns the same extractor from every create call; createFactory also
 * ignores its column class argument.
 */
package com.syrobex.lib.guiutilities.table.generic;

public class IdentityExtractorFactory implements ExtractorFactory {

	private final ComparableExtractor mExtractor;

	public IdentityExtractorFactory(ComparableExtractor extractor) {
		mExtractor = extractor;
	}

	public ComparableExtractor create(GenericModel model) {
		return mExtractor;
	}

	public static IdentityExtractorFactory createFactory(final ComparableExtractor extractor, Class columnClass) {
		return new IdentityExtractorFactory(extractor);
	}

}
