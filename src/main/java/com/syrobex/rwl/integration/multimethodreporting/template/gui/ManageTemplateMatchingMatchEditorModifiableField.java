package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.google.common.base.Objects;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;

/**
 * A criterion of one row: its current value, the value chosen in the editor, and how to write the
 * chosen one into the row.
 */
public abstract class ManageTemplateMatchingMatchEditorModifiableField<T> {

    private final ManageTemplateRow mRow;
    private final MatchEditorResult mEditorResult;

    protected ManageTemplateMatchingMatchEditorModifiableField(ManageTemplateRow row, MatchEditorResult editorResult) {
        mRow = row;
        mEditorResult = editorResult;
    }

    public ManageTemplateRow getRow() {
        return mRow;
    }

    public MatchEditorResult getEditorResult() {
        return mEditorResult;
    }

    /**
     * May be null. isModified compares with a null-safe equality, so two nulls count as unchanged
     * and null against a value counts as modified.
     */
    public abstract T getCurrentValue();

    public abstract T getNewValue();

    public abstract void applyChange();

    public boolean isModified() {
        return !Objects.equal(getCurrentValue(), getNewValue());
    }
}
