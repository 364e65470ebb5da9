/*
 * Links a viewer to a key image composer. Construction registers the composer as a window, listens
 * for OneViewEvent and watches for the viewer closing. close, despite its name, adds the current
 * image view to the key image model after checking study and patient, while open only shows the
 * composer. The workflow listener hides the composer when the viewer moves to an item that does
 * not match the stored key images. The close listener tears the composer down along with its
 * viewer.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.annotations.VisibleForTesting;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Connects a viewer with its key image composer and adds the current image view as a key image.
 */
public class KeyImageAction implements ItemSource {

    private final Viewer viewer;
    private final KeyImageComposer composer;
    private final WorkflowItemListener listener;
    private final MessageDisplay messageDisplay;

    /**
     * Guards against being attached to a different viewer, then removes the composer window and
     * drops the key images through removeKeyImagesSilently before resetting the composer content.
     */
    private final ViewerListener closeListener = new ViewerListener() {
        @Override
        public void onClosed(Viewer closedViewer) {
            if (viewer != closedViewer) {
                throw new IllegalStateException("Removing listener from wrong parent ViewingFrame.");
            }
            closedViewer.getContext().getWindowManager().removeWindow(composer);
            getSource().getKeyImageModel().removeKeyImagesSilently();
            closedViewer.getContext().getWindowManager().removeWindow(composer);
            // Taken out of the session's windows, the composer is closed with its viewer
            composer.setUpContent();
        }
    };

    public KeyImageAction(Viewer viewer, KeyImageFolder folder) {
        // Messages go to a blocking multi-monitor dialog here; tests pass their own MessageDisplay
        // instead.
        this(viewer, folder, new MessageDisplay() {
            @Override
            public void showMessage(Component parentComponent, Object message, String title, int messageType) {
                MultiMonitorOptionDialog.showMessageDialog(parentComponent, message, title, messageType);
            }
        });
    }

    @VisibleForTesting
    public KeyImageAction(Viewer viewer, KeyImageFolder folder, MessageDisplay messageDisplay) {
        this.viewer = viewer;
        this.messageDisplay = messageDisplay;
        this.composer = new KeyImageComposer(folder);
        viewer.getContext().getWindowManager().addWindow(composer);
        listener = createWorkflowListener();
        viewer.getContext().addListener(OneViewEvent.class, listener);
        viewer.addViewerListener(closeListener);
    }

    @Override
    public KeyImageComposer getSource() {
        return composer;
    }

    @Override
    public List getItems() {
        return getSource().getOpenItemsFor(viewer.getLoadManager().getWorkflowItemId(), Collections.EMPTY_LIST);
    }

    @Override
    public void open() {
        composer.showAndFocus();
    }

    @Override
    public void close() {
        FilmBox filmBox = viewer.getSelectedFilmBox();
        // Empty and volume-based series are skipped without a message.
        if (filmBox.getSeries().isEmpty() || filmBox.getSeries().isVolumeBased()) {
            return;
        }
        final ImageView imageView = filmBox.getCurrentView();
        SessionSeries series = imageView.getDataSource().getSeriesDataset();
        final String studyInstanceUid = series.getSeriesHeader().getStudyInstanceUid();
        ToolContext component = imageView.getDataSource().getContext();
        KeyImageSeries selectedSeries = getSource().getKeyImageModel().getKeyImages();
        // The first key image fixes the study; later ones must share its study instance UID.
        if (!selectedSeries.isEmpty() && !studyInstanceUid.equals(selectedSeries.getStudyInstanceUid())) {
            messageDisplay.showMessage(component, "Cannot add key images from different studies.", "Cannot Add Key Image", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String patientId = series.getSeriesHeader().getPatientId();
        String currentPId = viewer.getLoadManager().getWorkflowItemId().getPatientId();
        // Patient IDs are compared ignoring case, against the workflow item loaded in the viewer
        // rather than the key image series.
        if (!patientId.equalsIgnoreCase(currentPId)) {
            String message = "Cannot add key image because the patient ID for selected series: "
                            + patientId
                            + ", is different from the current patient ID: "
                            + currentPId
                            + ".";
            Log.warning(message);
            messageDisplay.showMessage(component, message, "Cannot Add Key Image", JOptionPane.ERROR_MESSAGE);
            return;
        }
        imageView.flash();
        // The model update is queued on the AWT event queue, so it runs after this handler returns
        // and after the flash has been started.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                getSource().getKeyImageModel().addKeyImageFromView(imageView);
            }
        });
    }

    private WorkflowItemListener createWorkflowListener() {
        return new WorkflowItemListener() {
            @Override
            public void onEvent(OneViewEvent oneViewEvent) {
                // Hides the composer only when it is showing and only for events not about the key
                // image item.
                if (!isForKeyImageSeries(oneViewEvent.getWorkflowItemId()) && getSource().isShowing()) {
                    getSource().setVisible(false);
                }
            }

            private boolean isForKeyImageSeries(UniversalWorkflowItemId newItemId) {
                KeyImageSeries keyImageSeries = getSource().getKeyImageModel().getKeyImages();
                // With no key images every event counts as a mismatch, so a showing composer is
                // hidden.
                if (keyImageSeries.isEmpty()) {
                    return false;
                }
                UniversalWorkflowItemId selectedItemId = viewer.getLoadManager().getWorkflowItemId();
                String seriesAccessionNumber = keyImageSeries.getStudyAccessionNumber();
                String seriesPatientId = keyImageSeries.getPatientId();
                // Matches when the event's item is the viewer's current one and its patient ID and
                // accession number equal those of the key image series; patient IDs are compared
                // case-sensitively here.
                return newItemId.equals(selectedItemId)
                        && newItemId.getPatientId().equals(seriesPatientId)
                        && newItemId.getAccessionNumber().equals(seriesAccessionNumber);
            }
        };
    }
}
