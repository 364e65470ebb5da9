/*
 * Background task that starts the configured external viewer on exported DICOM data. prepareFiles
 * has the launcher export its series first. buildCommandLine then splits the configured command on
 * double quotes and appends the canonical path of each entry in the launcher's exported list.
 */
package MelvaVo;

import StringUtilities.SplitQuoted;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MiradaLaunchTask extends MenuToolbarHandler.BackgroundTask {
    public final MiradaLauncher launcher;

    public MiradaLaunchTask(MiradaLauncher launcher, Viewer viewer) {
        // BackgroundTask is an inner class of MenuToolbarHandler, so the launcher supplies the
        // enclosing instance.
        launcher.super(viewer);
        this.launcher = launcher;
    }

    @Override
    public void prepareFiles() throws IOException {
        MiradaLauncher.getFiles(launcher, true);
    }

    @Override
    public String[] buildCommandLine() throws IOException {
        final List gFetchCommand = (new SplitQuoted('"')).split(MiradaLauncher.getSelection(launcher).getCommand());
        final List files = MiradaLauncher.getInputFiles(launcher);
        for (final File file : (List<File>)files) {
            gFetchCommand.add(file.getCanonicalPath());
        }

        logMessage("Launching " + getTaskName());
        return (String[])gFetchCommand.toArray(new String[gFetchCommand.size()]);
    }

}
