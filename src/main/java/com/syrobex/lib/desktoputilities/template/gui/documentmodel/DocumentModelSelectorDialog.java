/*
 * An application-modal dialog, 640 by 800 pixels and placed relative to its owner, whose ok and
 * cancel hooks forward to the controller just as the OK and Cancel actions do.
 */
package com.syrobex.lib.desktoputilities.template.gui.documentmodel;

import GuiUtilities.Util.EnhancedDialog;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.ImageIcon;

/** this is the dialog that houses the model selector **/
public class DocumentModelSelectorDialog extends EnhancedDialog {
    /**
     * Loaded once when the class initialises and shared by every dialog instance.
     */
    private static final ImageIcon DIALOG_ICON = DesktopUtilitiesGuiCache.loadImage("logo32.png");
    private static final Dimension DEFAULT_SIZE = new Dimension(640, 800);
    private final DocumentModelSelectorController mController;
    
    public DocumentModelSelectorDialog(final DocumentModelSelectorController controller,
                                     final Window window,
                                     final PreferenceNodeInterface node
                                     ) {
        // Application modality blocks input to all other windows of the application until the
        // dialog is disposed.
        super(window, "Document Model Selection", Dialog.ModalityType.APPLICATION_MODAL);
        
        setIconImage(DIALOG_ICON.getImage());
        setSize(DEFAULT_SIZE);
        // Window may be null; setLocationRelativeTo then centres the dialog on the screen.
        setLocationRelativeTo(window);
        
        mController = controller;
    }

    @Override
    public void ok() {
        mController.finishSelection();
    }

    @Override
    public void cancel() {
        mController.cancelSelection();
    }
}
