/*
 * Background task that builds the command line for the external viewer from its owner action's
 * PACS settings and one image series, and accepts the exit codes that ExternalAppLauncher reports
 * as supported.
 */
package MelvaVo;

import java.util.List;

public class LaunchExternalViewerTask extends MenuToolbarHandler.BackgroundTask {

    public final ImageSeries image;
    public final LaunchExternalViewerAction owner;

    public LaunchExternalViewerTask(LaunchExternalViewerAction action, Viewer viewer, ImageSeries image) {
        // BackgroundTask is an inner class of MenuToolbarHandler, so the action is given as the
        // enclosing instance.
        action.super(viewer);
        this.owner = action;
        this.image = image;
    }

    @Override
    public String[] buildCommandLine() {
        String uid = owner.getPacsNameSetting().getServerBaseUrl();
        String pacsName = owner.getPacsNameSetting().getPacsName();
        String studyUid = LaunchExternalViewerAction.studyUidOf(owner);
        String seriesUid = image.getSeriesHeader().getSeriesInstanceUid();
        // Passes both the series header's study UID and the viewer's current-study UID. The
        // argument order is defined by ExternalAppLauncher.buildArguments.
        List args = ExternalAppLauncher.buildArguments(uid, image.getSeriesHeader().getStudyInstanceUid(), seriesUid, pacsName, studyUid);
        return (String[]) args.toArray(new String[args.size()]);
    }

    @Override
    public int[] getValidExitCodes() {
        return ExternalAppLauncher.getSupportedModes();
    }
}
