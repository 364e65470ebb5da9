/*
 * Toolbar and menu handler that launches an external viewer for the displayed series. Its
 * PacsNameSetting is the handler context passed to the superclass constructor. The action starts
 * disabled. The handler applies only when the view container has series and the setting is
 * complete. Handling an event marks the setting modified, and createTask builds the background
 * task that runs the viewer.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class LaunchExternalViewerAction extends MenuToolbarHandler {

    private static final String ICON_FILE = "intellispace.png";
    private ImageIcon icon;

    public LaunchExternalViewerAction(PacsNameSetting item, Viewer viewer) {
        super(viewer, item);
    }

    public PacsNameSetting getPacsNameSetting() {
        // The context is the PacsNameSetting given to the constructor, so the cast holds for
        // instances built through it.
        return (PacsNameSetting) super.getContext();
    }

    @Override
    public ImageIcon getIcon() {
        // Loaded on first use and cached in the field afterwards.
        if (icon == null) {
            icon = IconLoader.getIcon(ICON_FILE);
        }
        return icon;
    }

    @Override
    public Action createAction() {
        String sentinel = "LAUNCH-EXTERNAL-VIEWER";
        String title = "Launch " + getName();
        Action action = ActionBuilder.createToolAction(sentinel, title, getIcon(), this);
        // Returned disabled; it must be enabled somewhere else before the user can trigger it.
        action.setEnabled(false);
        return action;
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isApplicable(FilmBox viewContainer) {
        return !viewContainer.getSeries().isEmpty() && isConfigured();
    }

    @Override
    public boolean isConfigured() {
        return getPacsNameSetting().isComplete();
    }

    @Override
    public String getName() {
        return "IntelliSpace Portal";
    }

    @Override
    public void handle(ActionEvent event) {
        // The superclass handling runs first, and the setting is marked modified afterwards.
        super.handle(event);
        getPacsNameSetting().markModified();
    }

    @Override
    public void setActive(boolean state) {
        super.setActive(state);
    }

    @Override
    public ExternalTask createTask(ImageSeries image) {
        return new LaunchExternalViewerTask(this, getViewer(), image);
    }
    
    private String getStudyUid() {
        // The study UID comes from the viewer's current study, not from the series handed to the
        // task.
        return getViewer().getCurrentStudy().getStudyUid();
    }
    
    /**
     * Returns the same PacsNameSetting as getPacsNameSetting.
     */
    @Override
    public HelpController getContext() {
        return getPacsNameSetting();
    }

    /**
     * Static accessor that lets LaunchExternalViewerTask read the private study UID.
     */
    public static String studyUidOf(LaunchExternalViewerAction action) {
        return action.getStudyUid();
    }
}
