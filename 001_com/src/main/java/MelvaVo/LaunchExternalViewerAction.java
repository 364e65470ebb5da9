package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Menu and toolbar action that launches an external viewer. Its context is the PacsNameSetting
 * passed in.
 */
public class LaunchExternalViewerAction extends MenuToolbarHandler {

    private static final String ICON_FILE = "intellispace.png";
    /**
     * Loaded on the first getIcon call and reused after that.
     */
    private ImageIcon icon;

    public LaunchExternalViewerAction(PacsNameSetting item, Viewer viewer) {
        super(viewer, item);
    }

    public PacsNameSetting getViewer() {
        return (PacsNameSetting) super.getContext();
    }

    @Override
    public ImageIcon getIcon() {
        if (icon == null) {
            icon = IconLoader.getIcon(ICON_FILE);
        }
        return icon;
    }

    @Override
    public Action createAction() {
        String sentinel = "LAUNCH-EXTERNAL-VIEWER";
        String title = "Launch " + getTitle();
        Action action = ActionFactory2.createAction3(sentinel, title, getIcon(), this);
        // The action starts out disabled.
        action.setEnabled(false);
        return action;
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isVisibleFor(FilmBox viewContainer) {
        // Shown only when the container has content and the settings are complete.
        return !viewContainer.getContentState().isEmpty() && isLaunchable();
    }

    @Override
    public boolean isLaunchable() {
        return getViewer().isComplete();
    }

    @Override
    public String getTitle() {
        return "IntelliSpace Portal";
    }

    @Override
    public void executeAction(ActionEvent event) {
        super.executeAction(event);
        // The settings are marked modified after every execution.
        getViewer().markModified();
    }

    @Override
    public void applyState(boolean state) {
        super.applyState(state);
    }

    @Override
    public ExternalTask createTask(ImageSeries image) {
        return new LaunchExternalViewerTask(this, getMainViewer(), image);
    }
    
    private String getStudyUid() {
        return getMainViewer().getCurrentStudy().getStudyUid();
    }
    
    /**
     * Returns the same PacsNameSetting as getViewer.
     */
    @Override
    public HelpController getContext() {
        return getViewer();
    }

    /**
     * Lets LaunchExternalViewerTask read the private study UID.
     */
    public static String studyUidOf(LaunchExternalViewerAction action) {
        return action.getStudyUid();
    }
}
