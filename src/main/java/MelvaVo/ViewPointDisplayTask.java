/*
 * Background task that runs the ViewPoint command with the display and /suid arguments for a
 * series' study, then handles the exit status. It starts the process in the directory of the
 * launcher's display command. A success status is only traced. Any other status becomes the task's
 * failure reason, is printed as an error and is sent to the error logger.
 */
package MelvaVo;

import FileUtilities.FileNaming;

import Viewer.Launch3rdParty.ViewPoint.VPInterfaceExitStatus;

import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;

/**
 * Sent to the background to be executed to launch ViewPoint.
 */
public class ViewPointDisplayTask extends MenuToolbarHandler.BackgroundTask {

    private final ViewPointLauncher launcher;
    private final ImageSeries series;

    public ViewPointDisplayTask(ViewPointLauncher launcher, Viewer that, ImageSeries series) {
        // This qualified superclass constructor call makes launcher the enclosing
        // MenuToolbarHandler instance of this inner-class task.
        launcher.super(that);
        this.launcher = launcher;
        this.series = series;
    }

    @Override
    public String[] buildCommandLine() throws IOException {
        // Despite its name, acc holds the study instance UID, which the /suid flag expects.
        String acc        = series.getSeriesHeader().getStudyInstanceUid();
        String[] cmd      = {
            ViewPointLauncher.getContext(launcher).getCommand(),
            "display", "/suid", acc };
        return cmd;
    }

    @Override
    public void handleExit(int status) {
        if (VPInterfaceExitStatus.isSuccessState(status)) {
            DebugManager.getDefault().printTrace(VPInterfaceExitStatus.getStatusMessage(status));
        } else {
            String failureMessage = "Error return by " + getTaskName()
                            + ":" + VPInterfaceExitStatus.getStatusMessage(status);
            setFailureReason(failureMessage);
            DebugManager.getDefault().printError(failureMessage);
            ErrorLogger.getInstance().reportMessage(getSource().getContext(), failureMessage);
        }
    }

    /**
     * Returns the directory that contains the ViewPoint executable.
     */
    @Override
    public File getWorkingDirectory() {
        return new File(FileNaming.dirName(ViewPointLauncher.getContextForDisplay(launcher).getCommand()));
    }

}
