/*
 * Single-method callback interface whose valueChanged takes no arguments and returns nothing.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

public interface ManageTemplateMatchingMatchEditorMatchEditorFieldChangeListener {
    void valueChanged();
}
