/*
 * Runs a subtraction view for the selected XA image view in a viewer. The constructor builds a
 * menu item and a toolbar button that share this action and starts both disabled. It then
 * registers for view-selection, interactive-mode-exit and collected-items events, which feed
 * updateEnabledState so both controls follow the current series. Executing the action either shows
 * the open DsaDialog again or puts a new MaskedDsaSeries into the selected series' layout slot,
 * opens the dialog and narrows the window width. finish removes that dataset from the model and
 * clears activeOverlay so the next run starts a new session.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.PersistentImageId;

import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.ImageIcon;

public class DsaViewAction extends OsxAwareAction implements EventListener {
    /**
     * Factor applied to the source window width in applyWindowLevel.
     */
    private static final double HALF = 0.5;
    private static final String DSA_DESCRIPTION = "Digital Subtraction Angiography";
    private static final String DSA_NAME = "DSA";

    private final Viewer hostViewer;
    private ActionMenuItem menuItem;
    private ActionMenuItem toolbarButton;
    /**
     * Non-null while a subtraction session is open; showOrStart shows it again instead of starting
     * a second one, and finish sets it back to null.
     */
    private DsaDialog activeOverlay;

    public DsaViewAction(final Viewer hostViewer) {
        this.hostViewer = hostViewer;
        ImageIcon normalSize = IconLoader.getIcon("dsa.png");

        menuItem = new ActionMenuItem(DSA_NAME, Hotkey.DSA, DSA_DESCRIPTION, normalSize, 88, this);
        toolbarButton = new ActionMenuItem(DSA_NAME, Hotkey.DSA, DSA_DESCRIPTION, normalSize, 88, this);

        // Both controls stay disabled until an event reports a usable series.
        setMenuEnabled(false);

        this.hostViewer.addEventListener(ImageViewSelectedEvent.class, this);
        this.hostViewer.addEventListener(InteractiveModeExitEvent.class, this);
        this.hostViewer.getContext().addListener(CollectedItemsRecord.class, this);
        // Removes the same three registrations made above when the viewer closes, so a closed
        // viewer stops driving this action.
        this.hostViewer.addViewerListener(new ViewerListener() {
            @Override
            public void onClosed(final Viewer viewer) {
                viewer.removeEventListener(ImageViewSelectedEvent.class, DsaViewAction.this);
                viewer.removeEventListener(InteractiveModeExitEvent.class, DsaViewAction.this);
                viewer.getContext().removeListener(CollectedItemsRecord.class, DsaViewAction.this);
            }
        });
    }

    @Override
    public void executeAction(final ActionEvent event) {
        showOrStart();
    }

    public void showOrStart() {
        if (activeOverlay != null) {
            activeOverlay.show();
            return;
        }

        ImageView view = getImageView();
        ImageSeries series = view == null ? null : view.getDataset();
        // Stops when there is no view or dataset, when the modality is not XA, or when the series
        // is already a MaskedDsaSeries, so a subtraction is never built on top of another.
        if (series == null || series.getModality() != Modality.XA || series instanceof MaskedDsaSeries) {
            return;
        }
        // The primary image reference is read before the series is replaced, so applyToView can
        // return the view to the same stack position afterwards.
        startSubtraction(series, view.getRenderContext().getPrimaryImageRef());
    }

    @Override
    public void eventReceived(final EventObject e) {
        if (e instanceof ImageViewSelectedEvent) {
            // Selection events from views in another layout are ignored.
            FilmBox box = ((ImageView)e.getSource()).getDataSource();
            if (box.getViewingArea() != hostViewer.getImageLayout()) {
                return;
            }
            updateEnabledState(box.getSeries());
        } else if (e instanceof InteractiveModeExitEvent) {
            updateEnabledState(ViewerSettingsSingleton.getInstance());
        } else {
            // Any other registered event (CollectedItemsRecord) re-reads the layout's current
            // selection, falling back to the settings singleton when nothing is selected.
            ViewingArea area = hostViewer.getImageLayout();
            if (area == null) {
                return;
            }
            FilmBox box = area.getSelectedSeriesView();
            updateEnabledState(box == null ? ViewerSettingsSingleton.getInstance() : box.getSeries());
        }
    }

    public ActionMenuItem getMenuItem() {
        return menuItem;
    }

    public ActionMenuItem getToolbarButton() {
        return toolbarButton;
    }

    public void finish(final MaskedDsaSeries dsaSeries) {
        // The source series is put back into the slot only when it reports that it is not loaded;
        // the subtraction dataset is removed from the model in every case.
        if (!dsaSeries.getSourceSeries().isLoaded()) {
            replaceImage(dsaSeries, dsaSeries.getSourceSeries(), dsaSeries.getSourceSeries().getModality());
        }
        hostViewer.getModel().removeSeries(dsaSeries.getDataset());

        activeOverlay = null;
    }

    private void startSubtraction(final ImageSeries series, final StackPositionIndex position) {
        MaskedDsaSeries dsaSeries =
                MaskedDsaSeries.create(hostViewer.getContext().getSeriesSet(), series, (List<?>) series.getImageIds());
        replaceImage(series, dsaSeries, series.getModality());
        // Read after replaceImage, so the view returned is the one now showing the subtraction
        // series.
        ImageView view = getImageView();
        FilmBox box = view.getDataSource();
        RenderContext displayState = box.getRenderContext();
        view.getViewport().resetDisplay();
        activeOverlay = new DsaDialog(hostViewer, dsaSeries, ImageIndexer.stackFromLayout(displayState), this);
        dsaSeries.getDataset().refresh();
        applyToView(position, displayState);
        box.refreshAll();
        applyWindowLevel(dsaSeries, displayState);
    }

    /**
     * Stores a window of half the source default width at the same centre for the subtraction
     * image, e.g. width 400 and centre 100 become width 200 and centre 100.
     */
    private void applyWindowLevel(final MaskedDsaSeries dsaSeries, final RenderContext displayState) {
        ImageSeries source = dsaSeries.getSourceSeries();
        WindowLevel level = source.getDefaultWindowLevel(source.getSeriesImageId());
        WindowLevel narrowedLevel =
                WindowLevel.createWindowLevelFromWidthCentre(HALF * level.getWidth(), level.getCentre());
        displayState.getDisplayStore()
                .getDisplayParameters(dsaSeries.getSeriesImageId()).setWindowLevel(narrowedLevel);
    }

    private void applyToView(final StackPositionIndex position, final RenderContext displayState) {
        // The saved position is applied only if it is still valid in the new sorted stack;
        // otherwise the view keeps its reset position.
        if (displayState.getSortedStack().isValidPosition(position)) {
            displayState.getSequence().applyTransform(position);
        }
    }

    /**
     * Finds the slot holding series by its handle, builds a panel description from the
     * replacement's modality and image count, puts the replacement into that same slot and adds
     * its dataset to the model.
     */
    private void replaceImage(final ImageSeries series, final ImageSeries replacement, final Modality modality) {
        ViewingArea area = hostViewer.getImageLayout();
        int index = area.indexOfKey(series.createSeriesHandle());
        SeriesViewDescription description = StudyViewUtilities.getPanelFor(hostViewer, index,
                replacement.getDataset().getModality(), replacement.getDataset().getImageCount());

        area.setSeries(index, replacement.createSeriesHandle().getSeriesUid(), replacement.createSeriesHandle().getFrameIndex(),
                PersistentImageId.NOT_USED, description);
        hostViewer.getModel().addSeries(replacement.getDataset());
    }

    private ImageView getImageView() {
        // No null checks along this chain; showOrStart treats a null view as nothing to do.
        return hostViewer.getImageLayout().getSelectedSeriesView().getCurrentView();
    }

    private void updateEnabledState(final ImageSeries series) {
        String message = null;
        // An empty series is checked first; the message only decides the enabled state and is not
        // shown anywhere here.
        if (series.isEmpty()) {
            message = "Empty viewport.";
        } else if (series.getModality() != Modality.XA) {
            message = "Modality is not a XA";
        }

        setMenuEnabled(message == null);
    }

    private void setMenuEnabled(final boolean enabled) {
        menuItem.setEnabled(enabled);
        toolbarButton.setEnabled(enabled);
    }
}
