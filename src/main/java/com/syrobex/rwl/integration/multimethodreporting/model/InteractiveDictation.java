/*
 * Extends the base dictation with an initialize step, which takes a click-to-record flag and can
 * fail, and a setter for the selected template.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

public interface InteractiveDictation extends MultiMethodDictation {

	void initialize(boolean allowClickToRecord) throws InteractiveDictationException;

	void setSelectedTemplate(MultiModalTemplatePreview selectedTemplate);

}
