package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * One criterion of the match editor: its input, whether the user changed it, and how a change is
 * applied to a row.
 */
public abstract class ManageTemplateMatchingMatchEditorMatchEditorField {

    /**
     * Filled only through addChangeListener, so every element is a change listener. A listener
     * added twice is notified twice.
     */
    private final List mListeners = new ArrayList();

    public abstract JComponent getComponent();

    public abstract boolean isChanged();

    public abstract void reset();

    public abstract Object getValue();

    public abstract ManageTemplateMatchingMatchEditorModifiableField getModifiableField(ManageTemplateRow row,
            MatchEditorResult editorResult);

    public void addChangeListener(ManageTemplateMatchingMatchEditorMatchEditorFieldChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Listeners run in the order they were added, on the thread that fires.
     */
    protected void fireStateChanged() {
        for (Object listener : mListeners) {
            ((ManageTemplateMatchingMatchEditorMatchEditorFieldChangeListener) listener).valueChanged();
        }
    }
}
