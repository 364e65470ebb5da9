/*
 * Adapts a default-aware text field to the match editor's field contract, delegating value, change
 * state and reset to it and relaying its state changes through fireStateChanged.
 * getModifiableField creates a per-row adapter that compares the row's study description with the
 * editor result's and writes the new one back on applyChange.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.syrobex.lib.guiutilities.DefaultAwareTextField;
import com.syrobex.lib.guiutilities.DefaultAwareTextFieldListener;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;

import javax.swing.JComponent;

/**
 * Defaultable text field for the Study description field in the template matching GUI.
 */
public class StudyDescriptionDefaultTextField extends ManageTemplateMatchingMatchEditorMatchEditorField {

    private final DefaultAwareTextField mDefaultAwareTextField;

    /**
     * Create a new text field for study description editing.
     * @param placeholder the placeholder for the underlying default-aware text field.
     */
    public StudyDescriptionDefaultTextField(String placeholder) {
        // The listener is attached at construction, so every state change of the inner field is
        // forwarded from the start.
        mDefaultAwareTextField = new DefaultAwareTextField(placeholder);
        mDefaultAwareTextField.addListener(createChangeListener());
    }

    @Override
    public JComponent getComponent() {
        return mDefaultAwareTextField.getComponent();
    }

    @Override
    public boolean isChanged() {
        return mDefaultAwareTextField.isChanged();
    }

    @Override
    public void reset() {
        mDefaultAwareTextField.reset();
    }

    @Override
    public String getValue() {
        return mDefaultAwareTextField.getText();
    }

    @Override
    public ManageTemplateMatchingMatchEditorModifiableField getModifiableField(final ManageTemplateRow row, MatchEditorResult editorResult) {
        // Each call builds a new adapter bound to the given row and result; applyChange reads
        // getNewValue again, so it writes whatever the result holds at that moment.
        return new ManageTemplateMatchingMatchEditorModifiableStringField(row, editorResult) {
            @Override
            public String getCurrentValue() {
                return getRow().getStudyDescription();
            }

            @Override
            public String getNewValue() {
                return getEditorResult().getStudyDescription();
            }

            @Override
            public void applyChange() {
                getRow().setStudyDescription(getNewValue());
            }
        };
    }

    private DefaultAwareTextFieldListener createChangeListener() {
        return new DefaultAwareTextFieldListener() {
            @Override public void onStateChange() {
                // A qualified call, so that listeners of this wrapper, not of the anonymous
                // listener, are notified.
                StudyDescriptionDefaultTextField.this.fireStateChanged();
            }
        };
    }


}
