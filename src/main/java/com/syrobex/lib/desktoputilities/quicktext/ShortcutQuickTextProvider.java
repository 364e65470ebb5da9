package com.syrobex.lib.desktoputilities.quicktext;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;

/**
 * Captures quick text shortcuts. A quick text shortcut is a string representation of a quick text that makes it
 * easier to find the quick text (e.g. by allowing quick text to be inserted in an open document to be detected by an
 * editor).
 */
public interface ShortcutQuickTextProvider {

	/**
	 * Stand-by provider: no shortcut ever matches, and every quick text gets an empty shortcut.
	 */
	ShortcutQuickTextProvider EMPTY_PROVIDER = new ShortcutQuickTextProvider() {

		@Override
		public QuickText getQuickText(String shortcut) {
			return null;
		}

		@Override
		public String getShortcut(QuickText quickText) {
			return "";
		}
	};

	/**
	 *
	 * @param shortcut
	 * @return the quick text that corresponds to the quick text shortcut, or null if no quick text corresponds to the
	 * shortcut
	 */
	public QuickText getQuickText(String shortcut);

	/**
	 *
	 * @param quickText
	 * @return the quick text shortcut associated with the quick text.
	 */
	public String getShortcut(QuickText quickText);

}
