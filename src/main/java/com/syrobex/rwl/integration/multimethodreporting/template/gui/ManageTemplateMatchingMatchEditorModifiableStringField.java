/*
 * Base for text criteria: it keeps the value accessors and applyChange abstract and changes only
 * the modification check, so that null and empty text compare equal.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;

import org.apache.commons.lang.StringUtils;

/**
 * A text criterion, where no text and empty text are the same value.
 */
public abstract class ManageTemplateMatchingMatchEditorModifiableStringField extends
        ManageTemplateMatchingMatchEditorModifiableField<String> {

    protected ManageTemplateMatchingMatchEditorModifiableStringField(ManageTemplateRow row, MatchEditorResult editorResult) {
        super(row, editorResult);
    }

    @Override
    public boolean isModified() {
        // defaultString turns null into empty text, so null against "" is unmodified, while
        // whitespace still counts: " " against "" is modified.
        return !StringUtils.defaultString(getCurrentValue()).equals(StringUtils.defaultString(getNewValue()));
    }
}
