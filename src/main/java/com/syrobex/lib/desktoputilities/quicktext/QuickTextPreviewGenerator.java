package com.syrobex.lib.desktoputilities.quicktext;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;

/**
 * Produces the preview text shown for a quick text.
 */
public interface QuickTextPreviewGenerator {

	/**
	 * Generate the preview for a quick text.
	 * 
	 * @param quickText
	 *            The quick text for which to generate a preview.
	 * @return The preview.
	 */
	String generatePreview(QuickText quickText);

}
