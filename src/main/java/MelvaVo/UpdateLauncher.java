/*
 * Builds an UpgradeTrackManager for the session's server and the user's upgrade track, records the
 * check in ApplicationHub, then either reports that nothing is available or asks whether to
 * install. A ViewerException from building or querying the manager is logged and shown as an error
 * dialog.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.net.URL;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Checks the session's server for a newer viewer on the user's upgrade track, and installs it when
 * the user agrees. The check is recorded in the application settings.
 */
public class UpdateLauncher {

    private static final String TITLE = "Check for Update";

    private final ToolContext context;

    public UpdateLauncher(ToolContext context) {
        this.context = context;
    }

    public void launch() {
        ApplicationHub hub = ApplicationHub.getInstance();
        URL serverUrl = context.getContext().getServerUrl();
        try {
            UpgradeTrackManager manager = new UpgradeTrackManager(serverUrl, hub.getUpgradeTrack());
            // Recorded only after the manager was built without throwing, and before any dialog,
            // so a declined install still counts as a check.
            hub.setLastUpdateCheck(new Date());
            hub.setLastUpdateServer(serverUrl.toString());
            // A downgrade counts as well: the viewer is called up to date only when the track
            // offers neither direction.
            if (!manager.hasUpgrades() && !manager.hasDowngrades()) {
                MultiMonitorOptionDialog.showMessageDialog(context, "This viewer is up to date.", TITLE, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            int answer = MultiMonitorOptionDialog.showConfirmDialog(context,
                    "Another version of the viewer is available on the server.\nInstall it now?", TITLE,
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                // Any answer but yes, including closing the dialog, leaves the installed viewer as
                // it is.
                manager.upgrade(UpgradeManager.nullListener);
            }
        } catch (ViewerException ex) {
            Log.exception("Update check failed for " + serverUrl, ex);
            MultiMonitorOptionDialog.showMessageDialog(context, "Could not check for an update: " + ex.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
        }
    }
}
