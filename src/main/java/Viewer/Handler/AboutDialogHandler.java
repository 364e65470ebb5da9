/*
 * Handles two action commands: "ABOUT" builds an AboutDialog and "RELEASE-NOTES" builds a
 * ReleaseNotesDialog, both given the ToolContext passed at construction. On macOS the constructor
 * also registers about() as the native About handler through OSXAdapter, found by reflection.
 */
package Viewer.Handler;

import MelvaVo.AboutDialog;
import MelvaVo.OsxAwareAction;
import MelvaVo.ReleaseNotesDialog;
import MelvaVo.ToolContext;

import com.syrobex.tools.lib.PlatformUtilities;

import java.awt.event.ActionEvent;

public class AboutDialogHandler extends OsxAwareAction {
    private ToolContext mMainFrame;
    public AboutDialogHandler(ToolContext mainFrame) {
        mMainFrame = mainFrame;
        // Runs after the context is stored, since the registered about() needs it.
        registerForMacOSXEvents();
    }

    @Override
    public void executeAction(ActionEvent e) {
        if (e.getActionCommand().equals("ABOUT")) {
            about();
        } else if (e.getActionCommand().equals("RELEASE-NOTES")) {
            new ReleaseNotesDialog(mMainFrame);
        }
    }

    /**
     * This ACTUALLY creates and displays the about dialog.
     */
    public void about() {
        new AboutDialog(mMainFrame);
    }

    /**
     * Handling the native Apple "About MelvaVo" menu item. Or, don't bother on non-macs.
     */
    public void registerForMacOSXEvents() {
        if (PlatformUtilities.isMacOSX()) {
            try {
                // A null parameter array makes getDeclaredMethod find the no-argument about(); a
                // failed lookup or registration is only printed to stderr, and the menu actions
                // still work.
                OSXAdapter.setAboutHandler(this, getClass().getDeclaredMethod("about", (Class[])null)); //$NON-NLS-1$
            } catch (Exception e) {
                System.err.println("Error while loading the OSXAdapter:"); //$NON-NLS-1$
                e.printStackTrace();
            }
        }
    }
}
