/*
 * Loads voice grammars into a recognizer from two repositories, quick texts and report templates.
 * addGrammar copies each repository's current content into a new list and passes it to
 * MultiModalVoiceGrammarUtils, quick texts first and report templates second.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalVoiceGrammarUtils;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.GrammarConfigurator;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplateRepository;
import com.mmodal.cds.interactive.IAsyncRecognizer;

public final class MultiModalGrammarConfigurator implements GrammarConfigurator {
	private final MultiModalTemplateRepository mReportTemplateRepository;
	private final Repository mQuickTextRepository;

	public MultiModalGrammarConfigurator(MultiModalTemplateRepository reportTemplateRepository, Repository quickTextRepository) {
		mReportTemplateRepository = reportTemplateRepository;
		this.mQuickTextRepository = quickTextRepository;
	}

	public void addGrammar(IAsyncRecognizer recognizer) {
		// The lists are snapshots taken at call time, so content added to either repository
		// afterwards reaches the recognizer only through another addGrammar call.
		MultiModalVoiceGrammarUtils.addQuickTextGrammar(recognizer, Lists.newArrayList(this.mQuickTextRepository.getContent()));
		MultiModalVoiceGrammarUtils
		.addReportTemplateGrammar(recognizer, Lists.newArrayList(this.mReportTemplateRepository.getContent()));
	}
}
