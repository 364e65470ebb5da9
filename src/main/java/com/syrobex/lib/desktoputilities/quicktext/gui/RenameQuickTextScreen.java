/*
 * Lets the rename actions read the typed name, close the dialog and reach its window.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import javax.swing.JDialog;

public interface RenameQuickTextScreen {

    String getNewQuickTextName();

    void close();

    JDialog getComponent();
}
