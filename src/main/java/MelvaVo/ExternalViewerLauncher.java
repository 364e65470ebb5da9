/*
 * Menu and toolbar handler that starts an external viewer program for a series. Subclasses supply
 * the executable path, label and per-series arguments. createTask splits the configured argument
 * template on double quotes, appends those arguments and wraps the list in an ExternalViewerSource
 * task. The handler applies only to film boxes that have series, and only when credentials are
 * configured.
 */
package MelvaVo;

import StringUtilities.SplitQuoted;

import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

public abstract class ExternalViewerLauncher extends MenuToolbarHandler {
    private ImageIcon icon;
    
    public ExternalViewerLauncher(Viewer viewer, HelpController helpController) {
        super(viewer, helpController);
    }
    
    public HostPortSettings getViewerOptions() {
        // The context must be a HostPortSettings; any other type throws ClassCastException here.
        return (HostPortSettings)super.getContext();
    }
    
    @Override
    public ImageIcon getIcon() {
        // Looked up from the executable path on first call and cached; a null lookup is tried
        // again on the next call.
        return icon == null ? (icon = IconLoader.getIcon(getExecutablePath())) : icon;
    }

    @Override
    public Action createAction() {
        Action action = ActionBuilder.createToolAction("LAUNCH-EXTERNAL-VIEWER", "Launch " + getName(), getIcon(), this);
        action.setEnabled(false);
        return action;
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isApplicable(FilmBox vc) {
        return vc.getSeries().isEmpty() ? false : isConfigured();
    }

    @Override
    public boolean isConfigured() {
        return getViewerOptions().hasCredentials();
    }

    @Override
    public String getName() {
        return getViewerLabel() + " Viewer";
    }

    @Override
    public ExternalTask createTask(ImageSeries source) {
        HostPortSettings options = getViewerOptions();
        String[] arguments = buildArguments(source, options);

        List templateArgs = new SplitQuoted('"').split(options.getArgumentTemplate());
        // Template tokens come first and the per-series arguments follow them in the command line.
        templateArgs.addAll(Arrays.asList(arguments));

        return new ExternalViewerSource(this, getViewer(), templateArgs);
    }

    public abstract String[] buildArguments(ImageSeries viewer, HostPortSettings viewerOptions);
    public abstract String getExecutablePath();
	public abstract String getViewerLabel();
}
