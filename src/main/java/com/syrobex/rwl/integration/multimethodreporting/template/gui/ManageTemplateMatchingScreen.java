/*
 * Declares what the template-matching actions and preview helpers need from the dialog: closing
 * it, its underlying dialog, and switching the loading or saving progress overlay on and off.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import GuiUtilities.Util.EnhancedDialog;

import com.syrobex.lib.guiutilities.progress.TransparentProgressPanel;

import javax.swing.JComponent;

public interface ManageTemplateMatchingScreen {

    void close();

    EnhancedDialog getDialog();

    void setGlassPaneEnabled(JComponent glassPane, boolean enabled);

    TransparentProgressPanel getSavingProgressPanel();

    TransparentProgressPanel getLoadingProgressPanel();
}
