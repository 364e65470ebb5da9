package Viewer.Handler;

import MelvaVo.ProtocolRepository;
import MelvaVo.ViewerStateSaver;
import MelvaVo.OsxAwareAction;
import MelvaVo.ProductInfo;
import MelvaVo.WorkflowService;
import MelvaVo.ConfirmationDialogs;
import MelvaVo.Messages;
import MelvaVo.Log;

import com.syrobex.lib.com32bridge.Com32ServerInstance;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.volumerendering.lib.client.VolumeRenderingServiceManager;

import java.awt.event.ActionEvent;
import java.util.Arrays;

/**
 * Exit handler for the MelvaVo Main GUI Application
 * <p>
 * Takes over the exiting logic for the application and performs certain tasks in addition to exiting.
 * <p>
 * Registered as the quit handler on OSX via OSXAdapter.
 * 
 */
public class GUIExitHandler extends OsxAwareAction {
    static {
        // Runs once when the class loads, so the macOS quit handler exists before any instance
        // does.
        registerForMacOSXEvents();
    }

    /**
     * Overrides the standard exit logic for the application to confirm with the user first.
     * 
     */
    @Override
    public void executeAction(ActionEvent e) {
        if (e.getActionCommand().equals("EXIT")) {
            confirmExit();
        }
    }

    /**
     * The no-argument overload is the one found by reflection for the macOS quit handler, so it
     * must keep this exact signature.
     */
    public static boolean confirmExit() {
        return confirmExit(true);
    }

    /**
     * Handling the native Apple quit command. Or, don't bother on non-macs.
     */
    public static void registerForMacOSXEvents() {
        if (PlatformUtilities.isMacOSX()) {
            try {
                // A null target fits because confirmExit is static.
                OSXAdapter.setQuitHandler(null, GUIExitHandler.class.getDeclaredMethod("confirmExit", (Class[])null));
            } catch (Exception e) {
                Log.exception("Error while loading the OSXAdapter:", e);
            }
        }
    }

    /**
     * Returns false only when the user declines. On success, and on any error, the process exits,
     * so callers normally see no return.
     */
    public static boolean confirmExit(boolean siteQuit) {
        try {

            // The dialog is given a snapshot copy of the registered event buses.
            boolean exitAllowed = ConfirmationDialogs.confirmClosing(Arrays.asList(WorkflowService.getInstance()
                    .getSessions().toArray(new ProtocolRepository[0])), null,
                    Messages.getString("GUIExitHandler.ExitMelvaVo.Dialog.Message"),
                    Messages.getString("GUIExitHandler.ExitMelvaVo.Dialog.Title"),
                    Messages.getString("GUIExitHandler.ExitMelvaVo.Dialog.ActionVerb"), siteQuit);
            if (!exitAllowed) {
                return false;
            }
            exitNow();
            return true;
        } catch (Throwable e) {
            // Logging is wrapped separately so that a failure inside the logger cannot keep the
            // process from exiting.
            try {
                Log.exception("Caught exception in confirmExit()", e);
            } catch (Throwable ignored) {
            }
            System.exit(0);
        }
        return true;
    }

    public static void exitNow() {
        // Log files are uploaded before the servers shut down. Any cleanup error stops the
        // remaining steps but still reaches System.exit.
        try {
            ViewerStateSaver.uploadLogFilesIfNecessary(WorkflowService.getInstance().getMostRecentSession(), false);
            WorkflowService.getInstance().closeAllSessions();
            Com32ServerInstance.shutdownCom32Server();
            VolumeRenderingServiceManager.close();
            Log.getLogger().printTrace("====[ Exiting " + ProductInfo.getProductName() + " ]===="); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Throwable e) {
            System.err.println("Caught error cleaning up"); //$NON-NLS-1$
            e.printStackTrace(System.err);
        }
        System.exit(0);
    }
}
