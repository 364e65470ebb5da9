/*
 * Header of the quick text editor: provides its component, the name, whether saving is allowed,
 * pending changes, and a change callback.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import javax.swing.JComponent;

public interface QuickTextEditorHeader {
    
    JComponent getComponent();    
    
    boolean canSave();  
    
    boolean hasChanges();
    
    String getQuickTextName();
    
    public interface HeaderListener {

        void headerChanged();

    }

}
