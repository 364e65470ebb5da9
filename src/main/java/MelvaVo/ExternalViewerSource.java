/*
 * Background task whose command line is the argument list prepared by an ExternalViewerLauncher.
 */
package MelvaVo;

import java.util.List;

public class ExternalViewerSource extends MenuToolbarHandler.BackgroundTask {
    private final ExternalViewerLauncher launcher;
    private final List                   arguments;

    public ExternalViewerSource(ExternalViewerLauncher launcher, Viewer viewer, List arguments) {
        // The qualified superclass call binds this inner-class task to the launcher instance.
        launcher.super(viewer);
        this.launcher = launcher;
        this.arguments = arguments;
    }

    @Override
    public String[] buildCommandLine() {
        return (String[])arguments.toArray(new String[arguments.size()]);
    }
}
