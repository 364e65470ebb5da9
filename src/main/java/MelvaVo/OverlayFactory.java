/*
 * Abstract base that applies a layout protocol to a viewing area and keeps viewer settings in step
 * with it. The constructor sets the grid from the protocol and gives each cell the current or
 * prior order id, then always calls refresh. refresh sets auto linked stacking, reference line
 * visibility, scroller state and the edit-protocol flag from the protocol's series views, and
 * opens reports when the protocol asks for them. Static helpers read the default protocol for a
 * modality from display settings.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayFactory implements ItemCollection {

    /**
     * May be null; every use of it in initialize, refresh and countNewImages either checks for
     * null first or assumes the constructor received a protocol.
     */
    public final LayoutProtocol study;
    public final ViewingArea controller;

    public OverlayFactory(LayoutProtocol study, ViewingArea controller) {
        super();
        this.study = study;
        this.controller = controller;

        // With no protocol the grid is not rebuilt, but refresh still runs with no series views.
        if (this.study != null) {
            initialize();
        }

        // Runs during construction, so subclass overrides of isSyncEnabled are called before
        // subclass constructors finish.
        refresh();
    }

    private void initialize() {
        // The grid is applied first so getGridElements returns one element for each protocol grid
        // entry.
        controller.applyGridLayout(LayoutUtils.toLayout(study.getGrid()), false);
        applyImageStates();
    }

    private void applyImageStates() {
        List<ViewerItem> states = study.getGridEntries();
        GridElement[] elements = controller.getGridElements();

        // Checked only when assertions are enabled; entries and elements are paired by index.
        assert states.size() == elements.length;

        for (int i = 0; i < elements.length; i++) {
            ViewerItem state = states.get(i);
            elements[i].setOrderId(state.isSecondStudy() ? OrderMatcher.PRIOR_ORDER : getStackPresenter().
                    getOrderId());
        }
    }

    @Override
    public abstract void onSelect(SessionSeries s);

    public int countNewImages(SessionSeries s) {
        return countImagesAddedBelow(s, study.getGridCellCount());
    }

    public int addImage(DatasetKey pos) {
        // An image already in the area is not loaded again and yields -1.
        if (controller.indexOfKey(pos) >= 0) {
            return -1;
        }

        // New images go into the next free slot, the current occupied count.
        int index = controller.getOccupiedCount();
        getStackPresenter().loadImage(index, pos);
        return index;
    }

    /**
     * Counts only newly added images whose slot index is below maxVisibleImages. Example: limit 4,
     * 3 slots occupied, series of 3 images gives slots 3, 4 and 5, so the result is 1.
     */
    public int countImagesAddedBelow(SessionSeries s, int maxVisibleImages) {
        int newImagesBelowFold = 0;
        for (int imageIndex = 0; imageIndex < s.getImageCount(); imageIndex++) {
            int index = addImage(new DatasetKey(s.getSeriesUid(), imageIndex));

            if (index>=0 && index < maxVisibleImages) {
                newImagesBelowFold++;
            }
        }
        return newImagesBelowFold;
    }

    @Override
    public void onDeselect(SessionSeries s) {
    }

    public void refresh() {
        List<SeriesViewDescription> seriesViews = new ArrayList<SeriesViewDescription>();
        // Without a protocol the list stays empty, so stacking and reference lines are both turned
        // off.
        for (int i = 0; study != null && i < study.getSeriesViewCount(); i++) {
            seriesViews.add(study.getSeriesView(i));
        }
        updateLinkedStackingScrollerReferenceLines(getPresentation(), seriesViews);

        AdvancedLayoutHandler layoutHandler = (AdvancedLayoutHandler) getPresentation().findComponentOfType(AdvancedLayoutHandler.class);
        if (layoutHandler != null) {
            layoutHandler.setEditProtocolEnabled(isSyncEnabled());
        }

        if (study != null && study.isShowReport()) {
            updateReferenceLines();
        }
    }

    public static void updateLinkedStackingScrollerReferenceLines(Viewer viewer, List<SeriesViewDescription> seriesViews) {

        // linked becomes true if any series view shows the 3D cursor and drives auto linked
        // stacking; three_d becomes true if any view enables reference lines and drives the
        // reference line plugin.
        boolean linked = false;
        boolean three_d = false;
        for (SeriesViewDescription seriesView : seriesViews) {
            if (seriesView.isShow3DCursor()) {
                linked = true;
            }

            if (seriesView.isReferenceLinesEnabled()) {
                three_d = true;
            }
        }

        ViewerHost host = viewer.getHost();
        Log.trace((linked ? "Enabling" : "Disabling") + " auto linked stacking from updateLinkedStackingScrollerReferenceLines().");
        host.setAutoLinkedStacking(linked);
        ReferenceLinesPlugin.setVisible(viewer, three_d);

        host.getGestureHandler().setScrollerActive(AppearancePreferenceStore.isShowImageScroller(viewer.getDisplaySettings().getPreferenceNode()));
    }

    private void updateReferenceLines() {
        ViewReportsAction.openReports(getPresentation(), getDisplaySet());
    }

    public boolean isSyncEnabled() {
        // Always false here, so the edit-protocol action is disabled unless a subclass overrides
        // this.
        return false;
    }

    public ProtocolRepository getEventBus() {
        return getPresentation().getContext();
    }

    public ViewerHost getViewerHost() {
        return getPresentation().getHost();
    }

    public Viewer getPresentation() {
        return ((Viewer) controller.getContext());
    }

    private HangingProtocolController getStackPresenter() {
        return getPresentation().getHangingProtocolController();
    }

    public SessionStudy getDisplaySet() {
        return getStackPresenter().getCurrentStudy();
    }

    public SessionStudy getPriorDisplaySet() {
        return getStackPresenter().getAppliedTimeline().getStudyFor(PriorKeys.MOST_RECENT_FIRST);
    }

    public static SeriesViewDescription getDisplayOptions(DisplaySettings context, Modality modality) {
        return getDisplayOptions(context, ModalityRegistry.forModality(modality));
    }

    public static SeriesViewDescription getDisplayOptions(DisplaySettings context, NameFormatter modality) {
        // Uses the first series view of the modality's default protocol.
        return protocolFor(context, modality).getSeriesView(0);
    }

    private static LayoutProtocol protocolFor(DisplaySettings context, NameFormatter modality) {
        return context.getModalitySettings(modality).getDefaultProtocol();
    }

    public static GridElementLayout getGridLayout(DisplaySettings context) {
        // The grid comes from the default protocol stored for NameFormatter.UNKNOWN.
        return LayoutUtils.toLayout(protocolFor(context, NameFormatter.UNKNOWN).getGrid());
    }
}
