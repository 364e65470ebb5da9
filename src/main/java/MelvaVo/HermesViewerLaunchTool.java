/*
 * Menu and toolbar tool that starts an external viewer process for one image series. It is
 * applicable only when the series list is not empty and the configured launcher has credentials.
 * createTask builds the command line from the configured client path, split on double quotes,
 * followed by user name, password, patient id, accession number, study UID and series UID, and
 * runs it as a background task.
 */
package MelvaVo;

import StringUtilities.SplitQuoted;

import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class HermesViewerLaunchTool extends MenuToolbarHandler {
    private final String iconFileName = "hermes.png";
    private final String menuLabel = "Launch Hermes Viewer";
    private ImageIcon icon;

    public HermesViewerLaunchTool(HermesBrowserLauncher config, Viewer api) {
        super(api, config);
    }

    public HermesBrowserLauncher getHermesConfig() {
        return (HermesBrowserLauncher) super.getContext();
    }

    @Override
    public ImageIcon getIcon() {
        if (icon == null) {
            // The icon is loaded on first request and cached for later calls.
            this.icon = IconLoader.getIcon(iconFileName);
        }
        return this.icon;
    }

    @Override
    public Action createAction() {
        Action action = ActionBuilder.createToolAction("LAUNCH-EXTERNAL-VIEWER", menuLabel, getIcon(), this);
        action.setEnabled(false);
        return action;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isApplicable(FilmBox series) {
        return !series.getSeries().isEmpty() && isConfigured();
    }
    
    @Override
    public boolean isConfigured() {
        return getHermesConfig().hasCredentials();
    }

    @Override
    public String getName() {
        return "Hermes Viewer";
    }

    @Override
    public ExternalTask createTask(ImageSeries series) {
        final String seriesUID = series.getSeriesHeader().getSeriesInstanceUid();
        final String studyUID = series.getSeriesHeader().getStudyInstanceUid();

        HermesBrowserLauncher conf = getHermesConfig();
        
        String[] tail = new String[] {
            "-usr", conf.getUsername(),
            "-usrpw", conf.getPassword(),
            "-did", series.getSeriesHeader().getPatientId(),
            series.getDataset().getStudy().getAccessionNumber(),
            studyUID, 
            seriesUID,
        };
        
        final List launch = new SplitQuoted('"').split(conf.getClientPath());
        // Example: a client path that splits into two tokens, plus the nine fixed arguments, gives
        // an eleven-element command line.
        launch.addAll(Arrays.asList(tail));
        
        ExternalTask task = new MenuToolbarHandler.BackgroundTask(getViewer()) {
            @Override
            public String[] buildCommandLine() {
                // The array is rebuilt on each call from the list assembled once in createTask.
                return (String[]) launch.toArray(new String[launch.size()]);
            }

            @Override
            public int[] getValidExitCodes() {
                return new int[] { 4 };
            }
        };
        return task;
    }

    @Override
    public HelpController getContext() {
        return getHermesConfig();
    }
}
