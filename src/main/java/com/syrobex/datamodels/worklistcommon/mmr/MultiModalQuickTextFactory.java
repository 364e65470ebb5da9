/*
 * Factory that lets callers holding only the QuickTextFactory interface obtain multi-modal
 * builders and blank multi-modal quick texts.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

public class MultiModalQuickTextFactory implements QuickTextFactory {
	// Implements QuickTextFactory
	@Override
	public QuickTextBuilder createBuilder(QuickText quickText) {
		// The cast throws ClassCastException for any other QuickText implementation; otherwise it
		// delegates to the typed overload below.
		return createBuilder((MultiModalQuickText) quickText);
	}

	public MultiModalQuickTextBuilder createBuilder(MultiModalQuickText quickText) {
		return MultiModalQuickTextBuilder.from(quickText);
	}

	@Override
	public MultiModalQuickText createEmptyQuickText() {
		// Empty name and description, null owner and object id, and an empty content element
		// wrapped in the CDS normal envelope.
		return new MultiModalQuickText("", "", MultiModalQuickTextUtilities.createCdsFormatQuickText("<content/>"), null, null);
	}
}
