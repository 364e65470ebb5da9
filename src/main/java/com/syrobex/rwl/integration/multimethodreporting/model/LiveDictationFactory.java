/*
 * Creates a live dictation for one workflow item, naming the draft service it should use.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

public interface LiveDictationFactory {

	LiveDictation createLiveDictation(UniversalWorkflowItemId universalItemId, String draftServiceName);
}
