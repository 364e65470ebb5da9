/*
 * Creates builders seeded from existing quick texts, and blank quick texts.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

public interface QuickTextFactory {
	public QuickTextBuilder createBuilder(QuickText quickText);

	public QuickText createEmptyQuickText();
}
