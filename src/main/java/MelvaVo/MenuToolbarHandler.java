package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerControllerUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * A plugin's launcher in one viewer: the action that starts an external viewer or tool on the
 * series of the selected film box, offered in the menu and on the toolbar. The action is enabled
 * while the selected film box is one the launcher applies to.
 */
public abstract class MenuToolbarHandler implements ActionEventHandler {

    private final Viewer viewer;
    private final HelpController context;
    private Action action;

    /**
     * Registered for FilmBoxSelectedEvent only, so the cast holds; the event's getSeries value
     * goes to update as the film box.
     */
    private final EventListener selectionListener = new EventListener() {
        @Override
        public void eventReceived(EventObject event) {
            update(((FilmBoxSelectedEvent) event).getSeries());
        }
    };

    public MenuToolbarHandler(Viewer viewer, HelpController context) {
        this.viewer = viewer;
        this.context = context;
        // The viewer keeps a reference to this handler until close removes the listener.
        viewer.addEventListener(FilmBoxSelectedEvent.class, selectionListener);
    }

    public Viewer getViewer() {
        return viewer;
    }

    /** The plugin's part of the session that this launcher works for. */
    public HelpController getContext() {
        return context;
    }

    public abstract ImageIcon getIcon();

    /** Creates the launch action; this handler handles it. */
    public abstract Action createAction();

    public abstract String getName();

    /** Whether the launcher's settings allow a launch. */
    public abstract boolean isConfigured();

    /** Whether the launcher can start on the series shown in the film box. */
    public abstract boolean isApplicable(FilmBox filmBox);

    /** The task that launches the external application on the series. */
    public abstract QualityRequirementTask createTask(ImageSeries series);

    public boolean isAvailable() {
        return true;
    }

    public Action getAction() {
        // Created on first use, so menu and toolbar share one action and one enabled state.
        if (action == null) {
            action = createAction();
        }
        return action;
    }

    /**
     * The action is enabled while active and the launcher applies to the viewer's selected film
     * box: the frame's activation (a view's onActivate) enables it only where a series is shown.
     */
    public void setActive(boolean active) {
        FilmBox filmBox = viewer.getSelectedFilmBox();
        // Reads the viewer's current selection, not the film box passed to update, so both must be
        // applicable for the action to be enabled.
        getAction().setEnabled(active && filmBox != null && isAvailable() && isApplicable(filmBox));
    }

    public void update(FilmBox filmBox) {
        setActive(filmBox != null && isAvailable() && isApplicable(filmBox));
    }

    /** Re-reads the launcher's state after its settings changed. */
    public void reload() {
        update(viewer.getSelectedFilmBox());
    }

    public boolean addMenuItems(MinimalMenuInterface menu) {
        menu.add(new JMenuItem(getAction()));
        return true;
    }

    public boolean addToolbarItems(JToolBar toolbar) {
        toolbar.add(getAction());
        return true;
    }

    @Override
    public void handle(ActionEvent event) {
        execute();
    }

    /**
     * Launches on the series of the selected film box, where the launcher applies to it (as its
     * action is enabled): with no study shown, nothing is launched.
     */
    public void execute() {
        FilmBox filmBox = viewer.getSelectedFilmBox();
        // Checked again because the action can fire after the selection has changed; with no film
        // box selected nothing happens.
        if (filmBox == null || !isApplicable(filmBox)) {
            return;
        }
        QualityRequirementTask task = createTask(filmBox.getSeries());
        // A task that is not ready starts itself later (see FusionInvocation).
        if (task.isReady()) {
            execute(viewer, getName(), getIcon(), task);
        }
    }

    public void reportProgress(String message) {
        viewer.getStatusBar().setMessage(message);
    }

    public void close() {
        viewer.removeEventListener(FilmBoxSelectedEvent.class, selectionListener);
    }

    /** The series shown in the viewer's film boxes. */
    public static Set getDisplayedSeries(Viewer viewer) {
        // Insertion order follows the layout, and a series shown in several film boxes is listed
        // once. Null and empty series are skipped.
        Set series = new LinkedHashSet();
        for (Iterator it = viewer.getImageLayout().getSeriesViews().iterator(); it.hasNext();) {
            ImageSeries shown = ((FilmBox) it.next()).getSeries();
            if (shown != null && !shown.isEmpty()) {
                series.add(shown);
            }
        }
        return series;
    }

    /** Runs the task in the background, with a progress window titled by the name. */
    public static void execute(final Viewer viewer, final String name, ImageIcon icon, final QualityRequirementTask task) {
        // The user cannot cancel the run, so handleCancel is left empty; success needs no further
        // step.
        WorkerControllerUtilities.createUncancellableController(new Worker() {
            @Override
            public Object call() throws Exception {
                task.execute();
                return null;
            }

            @Override
            public void handleSuccess(Object result) {
            }

            @Override
            public void handleException(Exception exception) {
                // With name "Fusion", the dialog reads "Fusion failed: " followed by the
                // exception's message.
                report(viewer, exception, name + " failed");
            }

            @Override
            public void handleCancel() {
            }
        }, viewer, icon, name).start();
    }

    public static void report(Component owner, Exception exception, String message) {
        // Logged before the dialog is shown, so the error is recorded even while the modal dialog
        // waits.
        Log.exception(message, exception);
        MultiMonitorOptionDialog.showMessageDialog(owner, message + ": " + exception.getMessage(), message,
                JOptionPane.ERROR_MESSAGE);
    }

    /** An external application started for this launcher; named by it. */
    public abstract class BackgroundTask extends ExternalTask {

        /**
         * An inner, non-static class: getTaskName returns the name of the enclosing handler.
         */
        public BackgroundTask(Viewer viewer) {
            super(viewer);
        }

        @Override
        public String getTaskName() {
            return getName();
        }
    }
}
