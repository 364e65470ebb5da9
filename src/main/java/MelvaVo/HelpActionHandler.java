/*
 * Opens help PDFs in response to menu action commands. executeAction maps "USER_GUIDE" and
 * "QUICK_REF" to a PDF file name and a display name, and ignores any other command. openDocument
 * resolves the file against the context's document base URL and hands it to launchUrl. launchUrl
 * tries the desktop browser first and falls back to UrlLauncher. A null URL, or an IOException
 * from the fallback, ends in an error dialog that names the document.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.process.UrlLauncher;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class HelpActionHandler extends OsxAwareAction {
    private final ToolContext parent;

    public HelpActionHandler(ToolContext parent) {
        this.parent = parent;
    }

    @Override
    public void executeAction(ActionEvent ae) {
        String actionCommand = ae.getActionCommand();

        if (actionCommand.equals("USER_GUIDE")) {
            openUserGuide();
        } else if (actionCommand.equals("QUICK_REF")) {
            openQuickReference();
        }
    }

    public void openUserGuide() {
        openDocument(this.parent, "MelvaVo_User_Guide.pdf", "MelvaVo User Guide (PDF)");
    }

    private void openQuickReference() {
        openDocument(this.parent, "MelvaVo_QuickReference.pdf", "Quick Reference (PDF)");
    }

    public static void openDocument(ToolContext parent, String name, String visibleName) {
        launchUrl(parent, buildDocumentUrl(parent.getContext(), name), visibleName);
    }

    public static void launchUrl(ToolContext parent, URL url, String documentName) {
        if (url == null) {
            showLoadError(parent, documentName);
            return;
        }
        try {

            // If Desktop is unsupported, or browse throws anything, control falls through to
            // UrlLauncher; only an IOException from that fallback reaches the error dialog.
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(url.toURI());
                    return;
                } catch (Exception ex) {
                    DebugManager.getDefault().printException("Error launching URL using Desktop.", ex);

                }
            }
            new UrlLauncher(url, "MelvaVoHelp", true).launch();
        } catch (IOException ex) {
            Log.exception("Error launching URL.", ex);
            showLoadError(parent, documentName);
        }
    }

    private static void showLoadError(ToolContext parent, String documentName) {
        MultiMonitorOptionDialog.showConfirmDialog(parent, "Could not display the " + documentName + "." + "\nPlease contact your PACS administrator", documentName, -1, 0);
    }

    public static URL buildDocumentUrl(ProtocolRepository manager, String fileName) {
        try {
            // The file name is resolved relative to the base URL, so if the base lacks a trailing
            // slash its last path segment is replaced by the file name.
            return new URL(manager.getDocumentBaseUrl(), fileName);
        } catch (MalformedURLException e) {
        }
        // A malformed URL yields null, which launchUrl turns into the load-error dialog.
        return null;
    }
}
