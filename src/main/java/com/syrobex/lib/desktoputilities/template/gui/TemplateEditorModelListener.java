/*
 * A no-argument callback for changes to a template editor model.
 */
package com.syrobex.lib.desktoputilities.template.gui;

public interface TemplateEditorModelListener {

  void modelChanged();
}
