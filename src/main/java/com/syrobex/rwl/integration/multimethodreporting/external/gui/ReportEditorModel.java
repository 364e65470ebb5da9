/*
 * Declares the state a report editor exposes: the selected template preview, the starting template
 * text, an attribute provider, and whether editing began from a draft.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import com.syrobex.rwl.integration.multimethodreporting.template.AttributeProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

public interface ReportEditorModel {

	void selectTemplate(MultiModalTemplatePreview template);

	MultiModalTemplatePreview getSelectedTemplate();

	void setInitialTemplateText(String text);

	String getInitialTemplateText();

	AttributeProvider getAttributeProvider();

	boolean isWorkingFromDraft();
}
