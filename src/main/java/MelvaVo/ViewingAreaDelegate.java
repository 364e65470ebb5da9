/*
 * Base for viewing area behaviour: it keeps three order-sorted registries of items, builds image
 * viewports from the primary and secondary ones, and creates film boxes and image views for grid
 * slots. It also chooses grid sizes, using the image count in presentation mode and otherwise the
 * display settings or the size recorded for a slot. It supplies overlay settings and painters as
 * well. Subclasses supply the series, the layout, the drag and drop handlers and the mode flags.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class ViewingAreaDelegate {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_DUAL = 1;
    public static final int MODE_TRIPLE = 2;

    public final ToolContext context;

    /**
     * Each set sorts by OrderedItem order alone, so the TreeSet drops a second item added with an
     * order already present, and that item never reaches the viewport or the tertiary list.
     */
    private final SortedSet primaryItems = new TreeSet();

    private final SortedSet secondaryItems = new TreeSet();

    private final SortedSet tertiaryItems = new TreeSet();

    public ViewingAreaDelegate(ToolContext context) {
        this.context = context;
    }

    public void addPrimaryItem(ViewerStateProvider item, int order) {
        primaryItems.add(new OrderedItem(item, order));
    }

    public void addSecondaryItem(ModelSupplier item, int order) {
        secondaryItems.add(new OrderedItem(item, order));
    }

    public void addTertiaryItem(ImageItemProvider item, int order) {
        tertiaryItems.add(new OrderedItem(item, order));
    }

    /** Registers a provider of image items, as a tertiary item. */
    public void addProvider(ImageItemProvider provider, int order) {
        addTertiaryItem(provider, order);
    }

    public abstract ViewingArea getSeries();

    public abstract GridElementLayout getLayout();

    public GridLayoutStrategy createSlotState(ViewingArea viewingArea) {
        return new MonitorGridLayoutListener(viewingArea);
    }

    public ImageViewport buildViewState(RenderContext renderContext, StackPositionIndex stackPosition, StatusUpdatable statusUpdatable) {
        // Primary items give viewer states and secondary items give models, each list in ascending
        // order and read fresh on every call.
        List primary = new ArrayList();
        Iterator iter = primaryItems.iterator();
        while (iter.hasNext()) {
            OrderedItem item = (OrderedItem) iter.next();
            primary.add(((ViewerStateProvider) item.getValue()).getViewerState());
        }

        List secondary = new ArrayList();
        iter = secondaryItems.iterator();
        while (iter.hasNext()) {
            OrderedItem item = (OrderedItem) iter.next();
            secondary.add(((ModelSupplier) item.getValue()).getModel());
        }

        return new ImageViewport(renderContext, stackPosition, primary, secondary, statusUpdatable);
    }

    public ImageView createImageView(FilmBox filmBox, SeriesViewDescription currentObject, ImageViewport displayState, int index) {
        ImageViewTileState host = new ViewerItem(currentObject, displayState);
        host.setIndex(index);

        ImageView view = new ImageView(this, filmBox, host);
        view.setFocusable(true);
        // Registers the view with its current object before the header is hidden.
        attachView(view);
        view.hideHeader();
        return view;
    }

    public List getTertiaryItems() {
        // Returns a new list on each call, so changes to it leave the registry unchanged.
        List tertiary = new ArrayList();
        Iterator iter = tertiaryItems.iterator();
        while (iter.hasNext()) {
            OrderedItem item = (OrderedItem) iter.next();
            tertiary.add(item.getValue());
        }
        return tertiary;
    }

    public final ImageView createViewForSlot(GridElement element, ImageViewport displayState, int index) {
        return createImageView(element.getSeriesView(), element.getDisplayOptions(), displayState, index);
    }

    public final void attachView(ImageView view) {
        view.getCurrentObject().addImageView(view);
    }

    public abstract ImageDragHandler createSorter(ViewingArea cat);

    public abstract ViewDropListener createFilter(ViewingArea cat);

    public abstract boolean supportsTiling();

    public abstract void setSyncEnabled(boolean state);

    public abstract Cursor getCursor();

    public abstract boolean isEditable();

    public boolean supportsOverlay() {
        return false;
    }

    public SeriesViewDescription resolveGeometry(int seriesSlot, Modality modality, int count) {
        NameFormatter name = ModalityRegistry.forModality(modality);
        SeriesViewDescription geometry = createGeometry(name);

        // PR series in presentation mode are checked first and sized to fit count images whatever
        // the slot. Otherwise a single slot keeps the default geometry, and other slots take the
        // grid size recorded for that slot in the layout.
        if (modality == Modality.PR && isPresentationMode()) {
            return applySlotSize(geometry, count);
        }

        if (isSingleSlot(seriesSlot)) {
            return geometry;
        }

        return applyRecordedSize(geometry, seriesSlot);
    }

    private SeriesViewDescription createGeometry(NameFormatter modality) {
        return OverlayFactory.getDisplayOptions(context.getContext().getDisplaySettings(), modality);
    }

    private SeriesViewDescription applySlotSize(SeriesViewDescription image, int count) {
        Grid gridSize = gridForCount(count);
        image.setGridSize(gridSize.getSize());

        return image;
    }

    public abstract boolean isPresentationMode();

    public abstract boolean isSingleSlot(int gridElementIndex);

    private SeriesViewDescription applyRecordedSize(SeriesViewDescription geometry, int slotIndex) {
        FilmBox view = context.getImageLayout() == null ? null : context.getImageLayout().getSeriesView(slotIndex);
        // With no recorded view (as while the layout is first built), the default grid size from
        // the display settings stays.
        if (view != null) {
            geometry.setGridSize(view.getDisplayOptions().getGridSize());
        }

        return geometry;
    }

    public Grid computeGrid(SeriesViewDescription renderParams, ImageSeries series) {
        if (series.isReconstructed() && isPresentationMode()) {
            // A reconstructed series in presentation mode ignores the configured rows and columns
            // and gets a grid fitted to its image count.
            return gridForCount(series.getImageCount());
        }

        return computeDefaultGrid(renderParams, series);
    }

    public static final Grid computeDefaultGrid(SeriesViewDescription renderParams, ImageSeries series) {
        int count = series.getImageCount();
        int cols = renderParams.getColumns();
        int rows = renderParams.getRows();
        if (renderParams.isCompactLayout()) {
            // A compact layout shrinks only when the images do not fill it: a 3 by 3 layout with 5
            // images becomes 2 by 3 through gridForCount, while 9 or more images keep 3 by 3.
            if (count < (rows * cols)) {
                return gridForCount(count);
            }
        }

        return new Grid(rows, cols);
    }

    public static final Grid gridForCount(int count) {
        int cols = 1;
        int rows = 1;

        // Counts of 1 or less give 1 by 1; otherwise columns are the rounded-up square root and
        // rows the rounded-up quotient, so 10 images give 4 columns and 3 rows.
        if (count > 1) {
            cols = (int) Math.ceil(Math.sqrt(count));
            rows = (int) Math.ceil((double) count / (double) cols);
        }

        return new Grid(rows, cols);
    }

    public FilmBox createImageDisplay(ViewingArea parent, int index, ImageSeries series) {
        SeriesViewDescription geometry = resolveImageSize(parent, index);
        RenderContext ctx = RenderContext.create(series, geometry, context.getModel().getStates());
        DisplayState state = new DisplayState(geometry, ctx);
        // The film box is editable only when this delegate is editable and the series is not
        // reconstructed.
        return new FilmBox(state, parent, this, supportsOverlay(), getTileOffset(), isEditable() && !series.isReconstructed());
    }

    private static SeriesViewDescription resolveImageSize(ViewingArea parent, int index) {
        GridElement slot = parent.getGridElement(index);
        // A slot index with no grid element falls back to a new SeriesViewDescription.
        return slot == null ? new SeriesViewDescription() : slot.getDisplayOptions();
    }

    public int getTileOffset() {
        // A locked layout gives a tile offset of one, an unlocked one zero.
        if (context.getModel().isLayoutLocked()) {
            return 1;
        }

        return 0;
    }

    public FilmBox createDefaultImageDisplay(ViewingArea parent, int index) {
        // Passes the ViewerSettingsSingleton instance as the image series.
        return createImageDisplay(parent, index, ViewerSettingsSingleton.getInstance());
    }

    public OverlaySettings createOverlaySettings() {
        // Each call builds a new adapter with its own state tracker.
        DisplaySettings settings = context.getContext().getDisplaySettings();
        return new OverlaySettingsAdapter(this, settings);
    }

    public OverlayPainter createOverlayPainter(final ImageView view) {
        // Only paint(Graphics2D) does work, handing the drawing to the view's renderImage; the
        // other OverlayPainter methods keep their defaults, so canPaint stays false and the other
        // paint forms draw nothing.
        return new OverlayPainter() {
            public void paint(Graphics2D g) {
                view.renderImage(g);
            }

            public Component getComponent() {
                return null;
            }
        };

    }

    // Pairs an item with its sort order; items with equal order compare as equal.
    private static class OrderedItem implements Comparable {
        private final Object value;
        private final int order;

        OrderedItem(Object value, int order) {
            this.value = value;
            this.order = order;
        }

        public Object getValue() {
            return value;
        }

        /**
         * Subtracts the orders, so lower orders sort first and equal orders give 0.
         */
        public int compareTo(OrderedItem other) {
            return order - other.order;
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((OrderedItem) o);
        }
    }
}
