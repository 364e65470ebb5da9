/*
 * Lets editor actions close the dialog, rebuild the edited quick text, reach its window and check
 * for unsaved changes.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.editor.EditorException;

import javax.swing.JDialog;

public interface QuickTextEditorScreen {
    
    void close();
    
    QuickText getQuickText() throws EditorException;
    
    JDialog getDialog();
    
    boolean hasChanges();

}
