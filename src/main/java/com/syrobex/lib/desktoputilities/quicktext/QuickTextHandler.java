package com.syrobex.lib.desktoputilities.quicktext;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;

/**
 * Receives the quick text picked from the menu; where it goes is up to the implementation.
 */
public interface QuickTextHandler {

	/**
	 * Handles the insertion of a Quick Text. The handler is responsible for determining where to put the quick text.
	 * 
	 * @param quickText
	 *            The quick text to be inserted.
	 */
	void insertQuickText(QuickText quickText);

}
