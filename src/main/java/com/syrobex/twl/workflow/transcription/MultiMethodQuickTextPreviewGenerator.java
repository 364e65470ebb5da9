package com.syrobex.twl.workflow.transcription;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextPreviewGenerator;

public class MultiMethodQuickTextPreviewGenerator implements QuickTextPreviewGenerator {

	public String generatePreview(MultiMethodQuickText mmq) {
		return mmq.getContent();
	}

	/**
	 * The given QuickText is expected to be a MultiMethodQuickText and is cast to it.
	 */
	@Override
	public String generatePreview(QuickText concreteQuickText) {
		// Throws ClassCastException for any other QuickText type.
		MultiMethodQuickText mmq = (MultiMethodQuickText) concreteQuickText;
		return generatePreview(mmq);
	}
}
