package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringPad;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Layout.Grid;

import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

/**
 * <p>A viewing area: the panel that displays the series views of a layout grid,
 * one per grid element.</p>
 */
public class ViewingArea implements Printable {

    /**
     * This is the delay, in milliseconds, before the refresh timer fires after its last restart.
     */
    private static final int TIMER_DELAY_MS = 500;
    /**
     * This is the tolerance used per coordinate when deciding whether the 3D cursor location
     * moved.
     */
    private static final double EPSILON = 0.0001;

    private final JPanel panel;
    private final ToolContext context;
    private final ViewingAreaDelegate delegate;
    /**
     * This is replaced as a whole by setLayout, and is null until the constructor calls it. Grid,
     * selection, overlay and location state are all read through it.
     */
    private ImageViewState layout;
    private final GridLayoutStrategy controller;
    /**
     * setLayout clears this, and otherwise it changes only through setRefreshPending. Nothing in
     * this class acts on its value.
     */
    private boolean refreshPending;
    /**
     * scheduleRefresh creates this on first use, so it stays null until then and cancelRefresh
     * must check for that.
     */
    private Timer refreshTimer;
    private DataModelChangeListener seriesListener;
    private final ImageDragHandler scrollHandler;
    private final ViewDropListener dragHandler;
    /**
     * This is only stored here and handed out by getHost.
     */
    private final TargetProvider eventSink;

    private final ViewerMouseHandler mouseAdapter;

    public ViewingArea(final String name, final ToolContext context, final ViewingAreaDelegate delegate,
        final TargetProvider eventSink) {
        // The panel starts with a 1x1 grid; setLayout replaces that layout with the layout's own
        // selection.
        panel = new JPanel(LayoutUtils.toLayout(new Grid(1, 1))) {
            private final String label = name;
            // getToolTipText writes this and createToolTip reads it, so the two must run in that
            // order for the same mouse position.
            private String tipText = "";
            {
                // A non-null tool tip text, even an empty one, registers the panel with
                // ToolTipManager, so getToolTipText(MouseEvent) is consulted as the mouse moves.
                this.setToolTipText("");
            }

            @Override
            public void paint(final Graphics graphics) {
                Log.debug("==> " + label + " ViewingArea paint");
                // The timing covers super.paint only, which also paints the child views.
                final long millis = System.currentTimeMillis();
                super.paint(graphics);
                Log.debug(label + " ViewingArea paint time: " + (System.currentTimeMillis() - millis) + " ms.");
            }

            @Override
            public String getToolTipText(final MouseEvent event) {
                // The event point is already relative to the panel, so the view is found without
                // any screen conversion.
                final ImageView seriesView = findImageViewAt(event.getPoint());
                if (seriesView == null) {
                    // Returning null means Swing shows no tip for this position.
                    return null;
                }
                // The description is looked up in the view's own coordinates, converted from the
                // event's screen location.
                tipText = seriesView.getDescriptionAt(GuiUtilities.convertPointFromScreen(seriesView, event
                    .getLocationOnScreen()));
                if (StringCheck.isStringBlank(tipText)) {
                    // Blank text is passed to the shared ToolTipManager as a click, so an empty
                    // tip does not stay on screen.
                    ToolTipManager.sharedInstance().mouseClicked(null);
                }
                return tipText;
            }

            @Override
            public JToolTip createToolTip() {
                final JToolTip tip = new JToolTip();
                // The tip is tied to this panel, which is the component it belongs to.
                tip.setComponent(this);
                // tipText holds the text from the last getToolTipText call. When it is blank, the
                // tip is hidden rather than shown as an empty box.
                if (StringCheck.isStringBlank(tipText)) {
                    tip.setVisible(false);
                }
                return tip;
            }
        };

        this.context = context;
        this.delegate = delegate;
        // The state is fully built before setLayout receives it, so no refresh runs on a
        // half-built layout.
        final ImageViewState tl = new ViewerLayoutState();
        // At this point the layout field is still null, so the delegate receives an instance whose
        // grid methods cannot be used until setLayout has run below.
        this.controller = delegate.createSlotState(this);
        this.eventSink = eventSink;

        tl.setSelection(delegate.getLayout());
        // The grid settings receive this area and its delegate.
        tl.setLayout(new LayoutSettings(this, delegate));
        // This selection replaces the delegate's layout set above, so it is the one setLayout
        // applies.
        tl.setSelection(OverlayFactory.getGridLayout(context.initCloseWindowAction()));

        // This listener stays registered on the data model until dispose removes it.
        seriesListener = createSeriesListener();
        // This is registered before setLayout runs, so changes during the first refresh already
        // reach the selected view.
        DataSourceManager.getInstance().getDsm().getSourceFactory().addListener(seriesListener);
        scrollHandler = this.delegate.createSorter(this);
        // The constructor creates this, and nothing else in this class uses it.
        dragHandler = delegate.createFilter(this);
        // The layout is applied only after the scroll handler exists: setLayout ends in refresh,
        // which calls setActive and so enables or disables the scroll handler.
        setLayout(tl);

        // One handler receives click, motion and wheel events, and dispose removes it from all
        // three.
        mouseAdapter = new ViewerMouseHandler(this);
        getPanel().addMouseListener(mouseAdapter);
        getPanel().addMouseMotionListener(mouseAdapter);
        getPanel().addMouseWheelListener(mouseAdapter);
        getPanel().setBackground(Color.BLACK);
        // getName and toString read the name back from the panel.
        getPanel().setName(name);
    }

    public JPanel getPanel() {
        return panel;
    }

    public GridLayoutStrategy getController() {
        return controller;
    }

    public ImageViewState getLayout() {
        return layout;
    }

    /**
     * @return whether events are enabled
     */
    public boolean isEventsEnabled() {
        // This always returns true, so every check on it in this class passes.
        return true;
    }

    /**
     * Writes the contents of this view to the device writer.
     * 
     * @param printStream
     *            the device to write to
     * @param indent
     *            a positive integer indicating how many levels of indentation to use
     */
    public void dump(final PrintStream printStream, final int indent) {
        final String view = StringPad.getIndentSpaces(indent);
        // This line uses toString, which already lists every element. The per-element dumps below
        // add the detail.
        printStream.println(view + this);
        final GridElement[] gridArray = getGridElements();
        for (int i = 0; i < gridArray.length; i++) {
            printStream.println(view + i + ":");
            // Each element is dumped one indentation level deeper than the area line.
            gridArray[i].dump(printStream, indent + 1);
        }
    }

    public SeriesSet getStudyModel() {
        // The series set is held by the context of this area's tool context, not by the tool
        // context itself.
        return getContext().getContext().getSeriesSet();
    }

    /**
     * A new GridLayout is applied to the viewing area.
     * 
     * @param tl
     *            - The new layout.
     */
    public void setLayout(final ImageViewState tl) {
        // The field is assigned first because refreshAllSlots and applyGridLayout both read it
        // through getLayout(). A pending refresh is dropped because the new layout replaces it.
        layout = tl;
        refreshPending = false;
        // The slots are rebound against the new grid before its layout is applied, and
        // applyGridLayout then refreshes.
        refreshAllSlots();
        applyGridLayout(tl.getSelection(), false);
    }

    private DataModelChangeListener createSeriesListener() {
        return new DataModelChangeListener() {
            @Override
            public void handle(final DataModelChangeEvent event) {
                // Any data-model change updates only the selected view; other views are not
                // touched.
                final FilmBox series = getSelectedSeriesView();
                if (series != null) {
                    // This refreshes only the selected view. With no selected view, the event has
                    // no effect.
                    series.refreshControllers();
                }
            }
        };
    }

    private void refreshAllSlots() {
        // The loop runs to the element count, not the cell count, so elements beyond the visible
        // cells are rebound too.
        for (int i = 0; i < getGrid().getSize(); i++) {
            refreshSlot(i);
        }
    }

    private void refreshSlot(final int slot) {
        final FilmBox view = getSeriesView(slot);
        if (view == null) {
            return;
        }
        // The view is rebound to the host it already reports, which picks up any changed element
        // state.
        view.bindHost(view.getLayoutHost());
    }

    private LayoutSettings getGrid() {
        // This goes through the current layout, so after setLayout every grid call reaches the new
        // LayoutSettings.
        return getLayout().getLayout();
    }

    private void setGridLayout(final GridElementLayout gridLayout) {
        getLayout().setSelection(gridLayout);
    }

    private GridElementLayout getGridLayout() {
        return getLayout().getSelection();
    }

    /**
     * Gets the viewing area's name.
     * 
     * @return the name of the viewing area
     */
    public String getName() {
        return getPanel().getName();
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder("ViewingArea " + getName());
        // The layout is appended directly after the name, with no separator.
        buf.append(getGridLayout());
        buf.append(": Viewing Grid = [ ");
        for (int i = 0; i < getGrid().getSize(); i++) {
            if (i > 0) {
                buf.append(", ");
            }
            // A missing element is appended as "null", as StringBuilder does for null objects.
            buf.append(getGridElement(i));
        }
        buf.append(" ]");
        return buf.toString();
    }

    public GridElement getGridElement(final int location) {
        return getGrid().getElement(location);
    }

    /**
     * Get series view for element at specified grid location. Returns {@code null} if {@code location} is invalid
     * (outside of [0, {@link #getGridSize()}]) or if that location has no view.
     * 
     * @see #getSeriesViews()
     */
    public FilmBox getSeriesView(final int location) {
        // Bounds are checked against the element count, getGridSize(), which can differ from the
        // cell count, getGridLength().
        if (location < 0 || location >= getGridSize()) {
            return null;
        }

        final GridElement gridElement = getGridElement(location);
        // A location can be in range and still have no element.
        if (gridElement == null) {
            return null;
        }
        return gridElement.getSeriesView();
    }

    /**
     * Sets whether or not the viewing area is active.
     * 
     * @param active
     *            true if the viewing area is active, false otherwise
     */
    public void setActive(final boolean active) {
        // Delegate syncing follows the active state, together with scrolling.
        delegate.setSyncEnabled(active);
        if (active) {
            enableScroll();
        }
        else {
            disableScroll();
        }
    }

    /**
     * Enables scroll handling for the viewing area.
     */
    public void enableScroll() {
        scrollHandler.enable();
    }

    /**
     * Disables scroll handling for the viewing area.
     */
    public void disableScroll() {
        scrollHandler.disable();
    }

    /**
     * In swap mode a drag on a view drags its series onto another view, so the drag handler is on.
     */
    public void setSwapMode(final boolean swapMode) {
        if (swapMode) {
            enableScroll();
        }
        else {
            disableScroll();
        }
    }

    /**
     * Set the number of series in the layout.
     */
    public void setGridCount(final int seriesCount) {
        getGrid().setCount(seriesCount);
    }

    /**
     * Checks to see if a location specified has a valid data set associated with it.
     */
    public boolean hasDataAt(final int location) {
        return getGrid().isOccupied(location);
    }

    /**
     * Swaps two dataViews grids on the layout.
     */
    public void swapSeriesViews(final FilmBox view1, final FilmBox view2) {
        // Both indexes are read before the tiling check, so neither view may be null even when the
        // swap is then skipped.
        final int source = view1.getGridIndex();
        final int target = view2.getGridIndex();

        // Without tiling support the swap does nothing, and no refresh runs either.
        if (!delegate.supportsTiling()) {
            return;
        }

        Log.debug("ViewingArea swapping between " + source + " and " + target);

        // Selection then moves to the target location, keeping the slot index of whichever view
        // now sits there.
        getGrid().swap(source, target);

        final FilmBox targetView = getSeriesView(target);
        if (targetView != null) {
            selectSeriesAt(target, targetView.getSelectedIndex());
        }
        else {
            Log.error("Source location " + source + " does not have a series view; cannot set selection.");
        }
        // The refresh runs even when no view could be selected at the target.
        refresh();
    }

    /**
     * Returns the view at the target point, or {@code null} if no view is at the target point.
     */
    public FilmBox getSeriesViewAt(final Point p) {
        final ImageView view = getImageViewAt(p);
        if (view == null) {
            return null;
        }
        // The result is the view's data source, not the ImageView itself.
        return view.getDataSource();
    }

    /**
     * Returns the selected view, or {@code null} if no view is selected.
     */
    public FilmBox getSelectedSeriesView() {
        // The stored index may be out of range, and getSeriesView then returns null.
        return getSeriesView(getLayout().getIndex());
    }

    public GridElement getSelectedGridElement() {
        // Unlike getSelectedSeriesView, this passes the stored index straight to the grid with no
        // range check here.
        return getGridElement(getSelectedIndex());
    }

    /**
     * Returns a list of the views in the viewing grid, in grid order. None of the returned series views is {@code null}.
     * <p>
     * To operate on views by location without including {@code null} views, loop over the locations and call
     * {@link #getSeriesView(int)}.
     */
    public List getSeriesViews() {
        final List list = new ArrayList();
        // The bound is the smaller of the cell count and the element count, so no location past
        // either is read.
        final int count = Math.min(getGridLength(), getGrid().getSize());
        for (int i = 0; i < count; i++) {
            final FilmBox seriesView = getSeriesView(i);
            if (seriesView != null) {
                list.add(seriesView);
            }
        }
        return list;
    }

    public List getGridElementList() {
        return getGrid().getViews();
    }

    /**
     * Set all grids to empty.
     */
    public void clearGrid() {
        getGrid().clearElements();
        refresh();
    }

    /**
     * Set the data in the grid specified to the value specified.
     */
    private void openSeriesAt(final int location, final ImageSeries series, final SeriesViewDescription options) {
        // A location is valid only within 0 to getGridLength() - 1. With zero cells,
        // clampGridIndex(0) returns -1, so every location is rejected.
        if (!isValidGridIndex(location)) {
            return;
        }

        // The element list is grown to hold this location before setElement. For example, location
        // 3 needs a size of at least 4.
        getGrid().ensureSize(location + 1);
        try {
            final GridElement element;
            // Only KeyImageSeries and BaseFrame are accepted here. Any other type throws
            // IllegalStateException, which the OutOfMemoryError handler below does not catch.
            if (series instanceof KeyImageSeries) {
                // The order id comes from the grid for this series at this location.
                element = GridElement.fromSeries((KeyImageSeries) series, options, getGrid().orderIdFor(series,
                    location));
            }
            else if (series instanceof BaseFrame) {
                element = GridElement.fromBaseFrame((BaseFrame) series, options, getGrid().orderIdFor(series, location));
            }
            else {
                throw new IllegalStateException(
                    "Use ViewingArea.setDatasetIdAtGridIndex( gridLocation, seriesUid, datasetIndex, seriesViewDescription  )");
            }
            // The element is stored before refresh, so refresh builds its view.
            getGrid().setElement(location, element);
            refresh();
        }
        catch (final OutOfMemoryError ox) {
            // This is whatever element now sits at the location. It is the new one if the error
            // came from refresh, and the earlier one if it came from create.
            final GridElement gridElement = getGridElement(location);
            final SeriesHeader header = getStudyModel().getSeriesHeader(gridElement.getSeriesInstanceUid());
            Log.exception("Out of memory when opening series " + gridElement.getSeriesInstanceUid(), ox);
            ErrorLogger.getInstance().reportOutOfMemory(getContext().getContext(), header);
        }
    }

    /**
     * Sets each grid element to the first entry of the logical grid.
     */
    public void resetGrid() {
        final int[] logicalGrid = new int[getGridSize()];
        // Java already zero-fills new int arrays; the loop only makes the all-zero content
        // explicit.
        for (int i = 0; i < logicalGrid.length; i++) {
            logicalGrid[i] = 0;
        }
        setGridContents(logicalGrid, null);
    }

    /**
     * sets each grid element to the logical grid specified using the current viewer settings.
     */
    public void setGridContents(final int[] logicalGrid, final OrderId orderId) {
        for (int i = 0; i < logicalGrid.length; i++) {
            final int logicalValue = logicalGrid[i];
            // Array entries are element locations; the loop counter is never used as a location.
            // The element at each location must exist, because its display options are carried
            // over.
            final GridElement existingElement = getGridElement(logicalValue);
            // A non-null orderId is used for every entry; a null one falls back to the order for
            // that location.
            final OrderId selOrderId = orderId != null ? orderId : (getGrid().orderIdFor(
                ViewerSettingsSingleton.getInstance(), logicalValue));
            // The new element keeps the display options of the element it replaces, but shows the
            // viewer settings placeholder.
            final GridElement newElement = GridElement.fromBaseFrame(ViewerSettingsSingleton.getInstance(),
                existingElement.getDisplayOptions(), selOrderId);
            getGrid().setElement(logicalValue, newElement);
        }
        // A single refresh runs after every entry has been written, rather than one per entry.
        refresh();
    }

    /**
     * Set the data in the grid specified to the dataset specified. 
     * @return {@code true} if the indicated grid element changed.
     */
    private boolean setSeriesAt(final int location, final ImageSeries series) {
        final boolean changed = getGrid().setElementSeries(location, series);
        // Interactive mode is turned on and the cursor updated on every call, even when the
        // element did not change.
        applyInteractive(true);
        // The series' dataset is removed from the context model after it has been placed in the
        // grid.
        getContext().getModel().removeSeries(series.getDataset());
        return changed;
    }

    /**
     * Returns one more than the last grid location whose element holds a non-empty series key, or 0 if there is none.
     */
    public int getOccupiedCount() {
        // This scans from the last cell down, so gaps are counted. For example, with 4 cells where
        // only 0 and 2 hold a series, it returns 3, not 2.
        for (int i = getGridLength() - 1; i >= 0; i--) {
            final GridElement element = getGridElement(i);
            // Missing elements are skipped, as are elements holding the empty key.
            if (element != null && !element.getDatasetKey().equals(DatasetKey.empty)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Returns the first location containing the specified key, or {@code -1} if the key is not in any grid element.
     *
     * @see #lastIndexOfKey(DatasetKey)
     * @see #indexOfAny(GridElement[])
     */
    public int indexOfKey(final DatasetKey key) {
        // The key must not be null, since equals is called on it.
        for (int i = 0; i < getGrid().getSize(); i++) {
            final GridElement elem = getGridElement(i);
            // Null elements are skipped. The element's key may be null, because equals is called
            // on the argument.
            if (elem != null && key.equals(elem.getDatasetKey())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the last location containing the specified key, or {@code -1} if the key is not in any grid element.
     *
     * @see #indexOfKey(DatasetKey)
     * @see #lastIndexOfAny(GridElement[])
     */
    public int lastIndexOfKey(final DatasetKey key) {
        for (int i = getGrid().getSize() - 1; i >= 0; i--) {
            final GridElement elem = getGridElement(i);
            if (elem != null && key.equals(elem.getDatasetKey())) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfAny(final GridElement[] elements) {
        int min = Integer.MAX_VALUE;
        for (final GridElement fileInfo : elements) {
            // Every array entry must be non-null, because its key is read.
            final int n = indexOfKey(fileInfo.getDatasetKey());
            // Keys that are absent are skipped. The sentinel maps back to -1 when none is found,
            // including for an empty array.
            if (n != -1 && n < min) {
                min = n;
            }
        }
        return (min == Integer.MAX_VALUE) ? -1 : min;
    }

    public int lastIndexOfAny(final GridElement[] elements) {
        // Starting at -1 means no match, or an empty array, returns -1 with no extra check.
        int max = -1;
        for (final GridElement elem : elements) {
            final int index = lastIndexOfKey(elem.getDatasetKey());
            if (index > max) {
                max = index;
            }
        }
        return max;
    }

    /**
     * Returns the (first) location at or after position {@code start} containing a frame of the specified series,
     * or {@code -1} if no such grid element is found.
     *
     * @see #indexOfKey(DatasetKey)
     * @see #indexOfAny(GridElement[])
     */
    public int indexOfSeries(final int start, final String seriesUid) {
        // A start at or past the element count returns -1 without reading anything.
        for (int i = start; i < getGrid().getSize(); i++) {
            final GridElement element = getGridElement(i);
            // The element's UID must not be null, because equals is called on it. A null seriesUid
            // simply never matches.
            if (element != null && element.getSeriesInstanceUid().equals(seriesUid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the (first) location of a grid element containing the specified series,
     * or {@code -1} if no such grid element is found.
     *
     * @see #indexOfSeries(int, String)
     */
    public int indexOfStudy(final SessionSeries series) {
        // The search always starts at location 0.
        return indexOfSeries(0, series.getSeriesUid());
    }

    /**
     * Sets the layout manager on this viewing grid component.
     * @param layout the layout manager, which must be a GridElementLayout
     * @throws IllegalArgumentException if the layout passed in isn't a GridElementLayout
     * @see GridElementLayout
     */
    public void setLayoutManager(final LayoutManager layout) {
        // Null is rejected here too, since instanceof is false for null.
        if (!(layout instanceof GridElementLayout)) {
            throw new IllegalArgumentException("Tried to set the layout to a non-GridElementLayout");
        }
        // The panel's layout manager decides where each view's component is placed.
        getPanel().setLayout(layout);
    }

    /**
     * Sets the grid for this grid component.
     */
    public boolean applyGridLayout(final GridElementLayout newSize, final boolean fillStale) {
        // This is read before setGridLayout overwrites it. When called from setLayout, the
        // argument is the layout's own selection, so the result is normally false there.
        final boolean isNewSize = !getGridLayout().equals(newSize);
        // The selection and the panel's layout manager are set to the same object, so the stored
        // layout and the actual layout agree.
        setGridLayout(newSize);
        setLayoutManager(newSize);
        // Refresh runs after the new manager is installed, so its validate uses the new cell
        // count.
        refresh();
        if (fillStale) {
            fillStaleSeriesViews();
        }
        if (isEventsEnabled()) {
            // Events are always enabled, so every call adds a new tool extension for this area.
            getContext().fireEvent(new DefaultToolExtension(this));
        }
        return isNewSize;
    }

    /**
     * Fires a grid dataset event when the context has an image layout and events are enabled.
     */
    private void notifyGridElementChanged(final int index, final GridElement gridElement, final boolean updateGUI) {
        // No event fires while the context has no image layout.
        if (getContext().getImageLayout() == null || !isEventsEnabled()) {
            return;
        }
        // The element must not be null, because its key is read.
        getContext().fireEvent(
            new GridDatasetEvent(this, index, gridElement.getDatasetKey(), updateGUI));
    }

    /**
     * Refreshes the layout.
     */
    private void refresh() {
        // Grid elements are synced first so relayoutSeriesViews sees their current views. This can
        // re-enter refresh: reloadChangedSeries calls setSeries and fillStaleSeriesViews, and both
        // may refresh again.
        updateGridElements();
        relayoutSeriesViews();
        // Scrolling and delegate syncing are on exactly when the delegate supports tiling.
        setActive(delegate.supportsTiling());
        getPanel().invalidate();
        // Validation runs after the views are re-added, so the grid layout manager lays out the
        // current set of children. Selection is then applied to that set.
        getPanel().validate();
        updateSelection();
        getPanel().repaint();
        // The views refresh their contents after the repaint request, so they pick up the new
        // selection.
        updateSeriesViews();
    }

    /**
     * Synchronize GridElements and ViewingGridElements lists. Set series for any pending grid elements.
     */
    private void updateGridElements() {
        // The element list is grown to the cell count first, so every cell can be read and, if
        // empty, filled below.
        getGrid().ensureSize(getGridLength());
        // Pending elements are collected by index and reloaded after the loop, not while cells are
        // still being visited.
        final Map changedElements = Maps.newHashMap();

        for (int index = 0; index < getGridLength(); index++) {
            GridElement existingElement = getGridElement(index);
            boolean changed = false;
            boolean wasChanged = false;

            if (existingElement == null) {
                // A created element always fires an event with updateGUI true.
                existingElement = getGrid().createElement(index);
                getGrid().setElement(index, existingElement);
                changed = true;
                wasChanged = true;
            }
            else if (existingElement.isPending()) {
                changedElements.put(Integer.valueOf(index), existingElement);
                // A pending element gets the settings placeholder for now and fires no event here.
                // Its real series is reloaded later.
                changed = setSeriesAt(index, ViewerSettingsSingleton.getInstance());
            }
            else if (existingElement.getSeriesView() == null || existingElement.getSeriesView().getSeries().isLoaded()) {
                changed = setSeriesAt(index, (ImageSeries) existingElement.getDatasetSupplier()
                    .get());
                wasChanged = true;
            }
            // Only created or re-set elements are announced. Pending and untouched elements are
            // not.
            if (wasChanged) {
                notifyGridElementChanged(index, existingElement, changed);
            }
        }

        // Reloading starts only after every cell has been visited.
        reloadChangedSeries(changedElements);
    }

    /**
     * Reload series in grid elements that have changed.
     */
    private void reloadChangedSeries(final Map changedElements) {
        boolean changed = false;
        // HashMap iteration order is unspecified, so reloads do not necessarily run in grid order.
        final Iterator oliter = changedElements.keySet().iterator();
        while (oliter.hasNext()) {
            final Integer key = (Integer) oliter.next();
            final GridElement existingElement = (GridElement) changedElements.get(key);
            final ImageSeries dataset = (ImageSeries) existingElement.getDatasetSupplier().get();
            // An element that holds the settings placeholder has no dataset to reload.
            if (dataset instanceof ViewerSettingsSingleton) {
                continue;
            }
            final int index = key.intValue();
            // The reload goes through setSeries with NOT_USED, keyed by series UID and series
            // index, and keeps the element's display options.
            setSeries(index, dataset.getDataset().getSeriesUid(), dataset.getSeriesIndex(),
                PersistentImageId.NOT_USED, existingElement.getDisplayOptions());
            changed = true;
        }
        if (changed) {
            // Stale views are cleared once, after all reloads, rather than once per element.
            fillStaleSeriesViews();
        }
    }

    /**
     * Relayout or remove stale series views.
     */
    private void relayoutSeriesViews() {
        // The list is built from the grid before the panel is emptied, so it reflects the grid and
        // not the panel's current children.
        final List allviews = getSeriesViews();
        final Component[] comps = getPanel().getComponents();
        for (int i = 0, len = comps.length; i < len; i++) {
            // Every child of the panel is cast to FilmBox. Adding any other component type to the
            // panel makes this throw ClassCastException.
            final FilmBox filmBox = (FilmBox) comps[i];
            if (!allviews.contains(filmBox)) {
                // Only views no longer in the grid are disposed. Views still in use are removed
                // and added back below.
                filmBox.dispose();
            }
        }
        // The list of views was built before this removal. Views no longer in the grid were closed
        // above, and the rest are added back so that panel child order matches grid order.
        removeAllSeriesViews();
        // Re-add the series views in grid order.
        for (final Iterator iter = allviews.iterator(); iter.hasNext();) {
            addSeriesView((FilmBox) iter.next());
        }
    }

    /**
     * Update all series views.
     */
    private void updateSeriesViews() {
        for (final Iterator viewiter = getSeriesViews().iterator(); viewiter.hasNext();) {
            ((FilmBox) viewiter.next()).refreshAll();
        }
    }

    /**
     * Clears the series view of every grid element whose view is missing or shows another series.
     */
    public void fillStaleSeriesViews() {
        boolean changed = false;
        for (int i = 0; i < getGridLength(); i++) {
            final GridElement element = getGridElement(i);
            final FilmBox view = element.getSeriesView();
            final ImageSeries dataset = (ImageSeries) element.getDatasetSupplier().get();
            // The series is compared by identity, not equals. Every cell must already have an
            // element, which updateGridElements ensures during refresh.
            if (view == null || view.getSeries() != dataset) {
                Log.trace(this + ": filling in SeriesView at " + i);
                // Clearing the view makes the next refresh treat the cell as needing a view again.
                element.setSeriesView(null);
                changed = true;
            }
        }
        if (changed) {
            // A single refresh runs after all cells are checked, and only if one was cleared.
            refresh();
        }
    }

    public void showError(final String header, final String problem, final String solution) {
        fillWithError(new SeriesPresentation(header, problem, solution));
    }

    public void showErrorMessage(final String string) {
        fillWithError(new SeriesPresentation(string));
    }

    private void fillWithError(final SeriesPresentation presentation) {
        boolean changed = false;
        for (int i = 0; i < getGridLength(); i++) {
            final GridElement element = getGridElement(i);
            final FilmBox view = element.getSeriesView();
            // The presentation is created fresh on each call, so it never matches an existing
            // view's series by identity, and every cell is reopened with it.
            if (view == null || view.getSeries() != presentation) {
                Log.trace(this + ": filling in SeriesView with error at " + i);
                // Each call to openSeriesAt refreshes once itself, and a final refresh follows
                // after the loop.
                openSeriesAt(i, presentation, element.getDisplayOptions());
                changed = true;
            }
        }
        if (changed) {
            refresh();
        }
        // Interactive mode is turned off whether or not any cell changed.
        applyInteractive(false);
    }

    /**
     * Remove all info for the grid at a location.
     */
    public void removeGridElement(final int location) {
        // The element is cleared and the whole area is refreshed, including the selection.
        getGrid().clearElement(location);
        refresh();
    }

    /**
     * Removes all information associated with the selected grid element.
     */
    public void removeSelected() {
        removeGridElement(getLayout().getIndex());
    }

    /**
     * Removes all series from the grids and views.
     */
    public void clearSeries() {
        // Unlike clearGrid, this does not refresh.
        getGrid().clearAll();
        // Only the panel's children are removed. The series views are not disposed here.
        removeAllSeriesViews();
    }

    /**
     * Releases memory resources.
     */
    public void dispose() {
        // The controller and the model listener are released first. Scrolling is stopped before
        // the grid is released.
        controller.clear();

        DataSourceManager.getInstance().getDsm().getSourceFactory().removeListener(seriesListener);

        disableScroll();
        // The grid is released before the panel's children are removed.
        getGrid().release();
        getPanel().removeAll();

        getPanel().removeMouseListener(mouseAdapter);
        getPanel().removeMouseMotionListener(mouseAdapter);
        getPanel().removeMouseWheelListener(mouseAdapter);
        // Dropping onto the panel ends together with the mouse handling.
        getPanel().setDropTarget(null);
        removeContainerListeners();
        // These loops remove every remaining mouse and motion listener, including ones this class
        // did not add. Only the handler's own wheel listener is removed.
        for (final MouseListener ml : getPanel().getMouseListeners()) {
            getPanel().removeMouseListener(ml);
        }
        for (final MouseMotionListener ml : getPanel().getMouseMotionListeners()) {
            getPanel().removeMouseMotionListener(ml);
        }
        getPanel().setBorder(null);
        getPanel().setCursor(null);
    }

    private void removeContainerListeners() {
        // Every container listener is removed, not only ones this class added.
        for (final ContainerListener listener : getPanel().getContainerListeners()) {
            getPanel().removeContainerListener(listener);
        }
    }

    public ToolContext getContext() {
        return context;
    }

    /**
     * Pause all series views in this area.
     */
    public void pauseSeriesViews() {
        for (final Iterator iter = getSeriesViews().iterator(); iter.hasNext();) {
            ((FilmBox) iter.next()).setControllersActive(false);
        }
    }

    /**
     * Resume all series views in this area.
     */
    public void resumeSeriesViews() {
        for (final Iterator iter = getSeriesViews().iterator(); iter.hasNext();) {
            ((FilmBox) iter.next()).setControllersActive(true);
        }
    }

    /**
     * Stop all series views in this area.
     */
    public void stopSeriesViews() {
        for (final Iterator iter = getSeriesViews().iterator(); iter.hasNext();) {
            ((FilmBox) iter.next()).clearControllers();
        }
    }

    /**
     * Creates the one-shot refresh timer on first use, otherwise restarts it. When it fires, the series views are
     * resumed and then paused.
     */
    public void scheduleRefresh() {
        if (refreshTimer == null) {
            final ActionListener actionListener = new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    // Resuming and then pausing leaves every view paused, whatever state it was in
                    // before.
                    resumeSeriesViews();
                    pauseSeriesViews();
                }
            };
            // The delay is TIMER_DELAY_MS, 500 ms.
            refreshTimer = new Timer(TIMER_DELAY_MS, actionListener);
            // The timer fires once per start or restart.
            refreshTimer.setRepeats(false);
        }
        else {
            refreshTimer.restart();
        }
    }

    /**
     * Cancel the scheduled refresh.
     * 
     * @see #scheduleRefresh()
     */
    public void cancelRefresh() {
        if (refreshTimer != null) {
            // The timer is only stopped and kept, so a later scheduleRefresh restarts the same
            // instance.
            refreshTimer.stop();
        }
    }

    /**
     * Deselects all series views except the selected one, then selects that one again.
     */
    private void updateSelection() {
        // Clamping keeps a stale selection usable. A negative index becomes 0, and an index past
        // the last cell becomes the last cell.
        final int selectedIndex = clampGridIndex(getLayout().getIndex());
        final FilmBox view = getSeriesView(selectedIndex);

        for (final Iterator viewiter = getSeriesViews().iterator(); viewiter.hasNext();) {
            final FilmBox tmpview = (FilmBox) viewiter.next();
            // Views are compared by identity. If there is no view at the selected index, every
            // view is deselected.
            if (tmpview != view) {
                tmpview.deselectAll();
            }
        }

        if (view != null) {
            // Reselecting goes through selectSeriesAt, so stopSelected runs on every refresh that
            // has a selected view.
            selectSeriesAt(selectedIndex, view.getSelectedIndex());
        }
    }

    /**
     * Example with 4 cells: -2 gives 0, 7 gives 3, and 2 stays 2. With zero cells, any
     * non-negative index gives -1.
     */
    private int clampGridIndex(final int index) {
        if (index < 0) {
            return 0;
        }
        final int maxIndex = getGridLength() - 1;
        if (index > maxIndex) {
            return maxIndex;
        }
        return index;
    }

    private boolean isValidGridIndex(final int index) {
        // With 4 cells, 0 to 3 are valid, while -1 and 4 are not, because clamping would change
        // them.
        return clampGridIndex(index) == index;
    }

    /**
     * Selects the series view at the specified grid location.
     */
    public void selectGridIndex(final int index) {
        final FilmBox view = getSeriesView(index);
        // Without a view at the index, slot 0 is requested. selectSeriesAt still stores the index.
        selectSeriesAt(index, view == null ? 0 : view.getSelectedIndex());
    }

    public void selectSeriesAt(final int index, final int slotIndex) {
        // Negative indexes are ignored, but indexes that are too large are clamped. With 4 cells,
        // index 9 selects cell 3.
        if (index < 0) {
            return;
        }
        // The old view is read before the selected index changes, and is deselected only when the
        // selection moves to a different view.
        final FilmBox oldview = getSelectedSeriesView();
        final int selectedIndex = clampGridIndex(index);
        final FilmBox view = getSeriesView(selectedIndex);
        if (oldview != null && view != oldview) {
            oldview.deselectAll();
        }
        // The index is stored even when no view exists at that location.
        getLayout().setIndex(selectedIndex);
        if (view != null) {
            view.selectImage(true, slotIndex);
        }
        else {
            Log.error("New selection location " + selectedIndex
                + " does not have a series view; cannot set selection.");
        }
        // This acts on the context's image layout, which need not be this area.
        stopSelected();
    }

    /**
     * Updates the selected series view of the context's current image layout and announces it to
     * the context (its launchers follow the selected view).
     */
    public void stopSelected() {
        final ToolContext worklistQuery = getContext();
        // Without a context, no selection is announced.
        if (worklistQuery == null) {
            return;
        }
        // The context's layout may be a different ViewingArea than this one; the update then goes
        // to that area's selection.
        final ViewingArea layout = worklistQuery.getImageLayout();
        if (layout == null) {
            return;
        }
        final FilmBox sview = layout.getSelectedSeriesView();
        if (sview == null) {
            return;
        }
        sview.refreshControllers();
        worklistQuery.onImageSelected(sview);
    }

    /**
     * Returns the index of the selected series.
     */
    public int getSelectedIndex() {
        return getLayout().getIndex();
    }

    public GridElementLayout getLayoutManager() {
        return getGridLayout();
    }

    private void applyInteractive(final boolean interactive) {
        getContext().setInteractive(interactive);
        // The cursor is taken from the delegate after the interactive state changes, so it matches
        // the new mode.
        getPanel().setCursor(delegate.getCursor());
    }

    /**
     * Returns the length of the grid.
     */
    public int getGridLength() {
        // With no layout manager the length is 0, and every location becomes invalid for
        // openSeriesAt.
        if (getGridLayout() == null) {
            return 0;
        }
        // The length is the layout's cell count, which can differ from the element count,
        // getGridSize.
        return getGridLayout().getCellCount();
    }

    /**
     * Whether the viewing area holds a single film box (one grid cell).
     */
    public boolean isSingleViewMode() {
        // Zero cells does not count as single view mode.
        return getGridLength() == 1;
    }

    /**
     * Returns the number grid elements (ViewingData) the grid contains.
     */
    public int getGridSize() {
        return getGrid().getSize();
    }

    /**
     * Returns the number of series (grid elements) in the viewing area.
     */
    public int getSeriesCount() {
        // This is the element count, not the number of non-empty cells. For that, see
        // getOccupiedCount.
        return getGridSize();
    }

    /**
     * Returns whether the element at the given grid location is shown as a super series.
     */
    public boolean isSuperSeriesAt(final int location) {
        final GridElement element = getGridElement(location);
        return element != null && element.isSuperSeries();
    }

    /**
     * Toggles the super series flag of the element at the given grid location and rebinds its view.
     */
    public void toggleSuperSeriesAt(final int location) {
        // There is no null check, so the location must already hold an element.
        getGridElement(location).toggleSuperSeries();
        // Only this slot's view is rebound. No refresh of the area runs.
        refreshSlot(location);
    }

    // -----------------------------------Convenience methods--------------------------------------//
    /**
     * Returns whether or not the element at the given position has the specified series id and frame number.
     * 
     * @param position
     *            - The position to check.
     * @param seriesId
     *            - The series identifier.
     * @param frameNumber
     *            - The frame number.
     */
    public boolean hasSeriesAt(final int position, final String seriesId, final int frameNumber) {
        // Positions are checked against the element count, so an out-of-range position returns
        // false instead of failing.
        final LayoutSettings layout = getGrid();
        if (position < 0 || position >= layout.getSize()) {
            return false;
        }
        else {
            final GridElement element = layout.getElement(position);
            // The key is built from the id and frame number and compared with equals, so both
            // parts must match.
            return element != null && element.getDatasetKey().equals(new DatasetKey(seriesId, frameNumber));
        }
    }

    /**
     * A convenience API that sets the SeriesId and Series at the given Location.
     */
    public void setSeries(
        final int gridLocation,
        final String seriesUid,
        final int frameIndex,
        final PersistentImageId persistentImageId,
        final SeriesViewDescription seriesViewDescription) {

        // Refresh runs only when an element was actually set; an identical key leaves the area
        // untouched.
        if (setSeriesInternal(gridLocation, seriesUid, frameIndex, persistentImageId, seriesViewDescription)) {
            refresh();
        }
    }

    public boolean setSeriesInternal(
        final int gridLocation,
        final String seriesUid,
        final int frameIndex,
        final PersistentImageId persistentImageId,
        final SeriesViewDescription seriesViewDescription) {
        // The arguments are checked before the grid is grown, so invalid arguments leave the grid
        // unchanged.
        PersistentImageIds.checkImageIdArguments(seriesUid, frameIndex, persistentImageId);
        // The grid is grown even when the method then returns false without setting anything.
        getGrid().ensureSize(gridLocation + 1);
        // With NOT_USED, the element is keyed by series UID and frame index, and nothing changes
        // if the same key is already there. Otherwise the series must exist in the model, and the
        // element's order comes from that series' study.
        if (persistentImageId.equals(PersistentImageId.NOT_USED)) {
            if (hasSeriesAt(gridLocation, seriesUid, frameIndex)) {
                return false;
            }
            getGrid().setElement(
                gridLocation,
                GridElement.fromDatasetKeyDefault(new DatasetKey(seriesUid, frameIndex), seriesViewDescription,
                    findOrderId(seriesUid, frameIndex, gridLocation), getStudyModel(), getContext().getModel()));
        }
        else {
            final SessionSeries series = getContext().getModel().getSeries().get(seriesUid);
            final SessionStudy study = series.getStudy();
            getGrid().setElement(
                gridLocation,
                GridElement.fromPersistentImageId(persistentImageId, seriesViewDescription, new SimpleOrderId(study),
                    getStudyModel()));
        }
        return true;
    }

    public void setSeriesKey(final int gridLocation, final DatasetKey seriesKey,
        final SeriesViewDescription seriesViewDescription) {
        setSeries(gridLocation, seriesKey.getSeriesUid(), seriesKey.getFrameIndex(), PersistentImageId.NOT_USED,
            seriesViewDescription);
    }

    /**
     * Opens a series at the specified grid location.
     */
    public void setSeriesWithDescription(
        final int gridLocation,
        final String seriesDatasetId,
        final int frameIndex,
        final SeriesViewDescription seriesViewDescription) {

        // Unlike setSeries, this uses insertElement rather than setElement and refreshes without
        // checking for an identical key.
        final GridElement newGridElement = GridElement.fromDatasetKeyDefault(new DatasetKey(seriesDatasetId, frameIndex),
            seriesViewDescription, findOrderId(seriesDatasetId, frameIndex, gridLocation), getContext()
                .getContext().getSeriesSet(), getContext().getModel());
        getGrid().insertElement(gridLocation, newGridElement);
        refresh();
    }

    /**
     * Opens a series at the current grid location using the logical view description. If a location is specified, then
     * the element is put there instead
     */
    public void openSeries(final int gridLocation, final ImageSeries dataset, final SeriesViewDescription description) {
        // A negative location means the currently selected location.
        final int position = (gridLocation >= 0) ? gridLocation : getSelectedIndex();
        openSeriesAt(position, dataset, description);
    }

    public void replaceSeries(final int gridLocation, final ImageSeries dataset,
        final SeriesViewDescription description) {
        final int position = (gridLocation >= 0) ? gridLocation : getSelectedIndex();
        // Unlike openSeries, this passes the series to fromSeries without a location or type check
        // here.
        final GridElement element = GridElement.fromSeries(dataset, description, getGrid().orderIdFor(
            dataset, position));
        // The element is replaced whatever it held before, and refresh always runs.
        getGrid().setElement(position, element);
        refresh();
    }

    public void regenerateSeriesView(final int gridLocation) {
        final FilmBox sview = getSeriesView(gridLocation);
        if (sview == null) {
            throw new IllegalStateException(
                "ViewingArea.regenerateSeriesView must have a valid SeriesView at the specified grid Location.");
        }
        // The dataset and options are read from the view before the element is cleared, then
        // reopened at the same location.
        final ImageSeries dataset = sview.getSeries();
        final SeriesViewDescription description = sview.getDisplayOptions();
        getGrid().clearElement(gridLocation);
        openSeries(gridLocation, dataset, description);
    }

    // --------------------------Print Handling---------------------------//
    /**
     * Prints the viewing area.
     */
    @Override
    public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex)
        throws PrinterException {
        // Only page 0 exists; every other index reports NO_SUCH_PAGE.
        if (pageIndex != 0) {
            return NO_SUCH_PAGE;
        }
        final OverlayPainter painter = new OverlayPainter() {
            @Override
            public void paint(final Graphics2D g1) {
                // Printing draws the panel itself, with all of its views.
                getPanel().print(g1);
            }

            @Override
            public Component getComponent() {
                return getPanel();
            }
        };
        // Whether a header is printed comes from the appearance preferences of the window's
        // preference node.
        final boolean includeHeader = AppearancePreferenceStore.isIncludeHeader(getContext().initCloseWindowAction()
            .getPreferenceNode());
        // The context's user name is handed to the printed output.
        ImageUtil.printComponent(graphics, pageFormat, getPanel(), painter, getContext().getContext()
            .getUsername(), includeHeader);
        return Printable.PAGE_EXISTS;
    }

    public void setRefreshPending(final boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    /**
     * @return the refreshPending
     */
    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void toggleOverlay() {
        // The new state is the opposite of what the selected view resolves. Toggling always stores
        // ON or OFF, so DEFAULT is lost.
        setOverlay(!isOverlayOn());
    }

    private boolean isOverlayOn() {
        // A selected view must exist, because its overlay state is read.
        return getSelectedSeriesView().isOverlayResolved();
    }

    private void setOverlay(final boolean on) {
        // The mode is stored for the whole layout, not per view, and the panel is repainted at
        // once.
        getLayout().setPresentation(on ? ImageDisplayMode.ON : ImageDisplayMode.OFF);
        getPanel().repaint();
    }

    public ImageDisplayMode getOverlayMode() {
        return getLayout().getPresentation();
    }

    public void setOverlayMode(final ImageDisplayMode mode) {
        // Unlike setOverlay, this does not repaint.
        getLayout().setPresentation(mode);
    }

    /**
     * @return true if we should draw the overlay
     */
    public boolean resolveOverlay(final boolean defaultState) {
        final ImageDisplayMode mode = getLayout().getPresentation();
        // DEFAULT defers to the caller's value. Any other mode draws only when it is ON.
        if (mode.equals(ImageDisplayMode.DEFAULT)) {
            return defaultState;
        }
        return mode.equals(ImageDisplayMode.ON);
    }

    public boolean isAnnotated() {
        // The annotation flag is stored in the layout's reversed flag.
        return getLayout().isReversed();
    }

    public void setAnnotated(final boolean annotated) {
        getLayout().setReversed(annotated);
    }

    public void toggleAnnotations() {
        setAnnotated(!isAnnotated());
        // The model's overlay visibility follows the new annotation state.
        getContext().getModel().setOverlayVisible(isAnnotated());
    }

    public void refreshSeriesViews() {
        for (final Iterator viewiter = getSeriesViews().iterator(); viewiter.hasNext();) {
            final FilmBox view = (FilmBox) viewiter.next();
            view.refreshAll();
        }
    }

    public GridElement[] getGridElements() {
        // The array is sized to the cell count, and its entries may be null.
        final GridElement[] gridArray = new GridElement[getGridLength()];
        for (int i = 0; i < gridArray.length; i++) {
            gridArray[i] = getGridElement(i);
        }
        return gridArray;
    }

    /**
     * Returns whether or not the viewing area contains the given series.
     * 
     * @param series
     *            the series to check
     * @return true if the viewing area contains the series, false otherwise
     */
    public boolean containsSeries(final ImageSeries series) {
        for (final Iterator viewiter = getSeriesViews().iterator(); viewiter.hasNext();) {
            final FilmBox view = (FilmBox) viewiter.next();
            // Series are matched by identity, not equals.
            if (series == view.getSeries()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether or not the viewing area contains any series belonging to the given study.
     * 
     * @param study
     *            the study to check
     * @return true if the viewing area contains a series from the study, false otherwise
     */
    public boolean containsStudy(final SessionStudy study) {
        for (final Iterator viewiter = getSeriesViews().iterator(); viewiter.hasNext();) {
            final FilmBox view = (FilmBox) viewiter.next();
            final SessionSeries otherSeries = view.getSeriesDataset();
            // Studies are compared by identity. Views without a series dataset are skipped.
            if (otherSeries != null && (study == otherSeries.getStudy())) {
                return true;
            }
        }
        return false;
    }

    public AbsoluteLocation getLocation(final FrameOfReference frameOfReference) {
        return getLayout().getAbsoluteLocation(frameOfReference);
    }

    /**
     * Sets a new location and, when events are enabled and the location changed, fires a cursor move event. Then
     * pauses all series views.
     */
    public void setLocation(final ImageView viewSource, final AbsoluteLocation newLocation) {

        // The old location is read in the same frame of reference before the new one is stored.
        final AbsoluteLocation oldLocation = getLocation(newLocation.getFrameOfReference());

        // The location is stored before the event fires, so listeners that read it see the new
        // value.
        getLayout().setAbsoluteLocation(newLocation);

        // Locations are compared per coordinate within EPSILON, 0.0001. A first location after
        // none counts as a move, so the event may carry a null old location. The views are paused
        // either way.
        if (isEventsEnabled() && !isSameLocation(newLocation, oldLocation, EPSILON)) {
            final Cursor3DMoveEvent event = new Cursor3DMoveEvent(viewSource, oldLocation, newLocation);
            getContext().fireEvent(event);
        }
        pauseSeriesViews();
    }

    private boolean isSameLocation(final AbsoluteLocation location1, final AbsoluteLocation location2,
        final double epsilon) {
        // if the two are the same.
        if (location2 == null && location1 == null) {
            return true;
        }
        // if one null, but the other is not.
        if (location2 == null || location1 == null) {
            return false;
        }
        // get the frame of reference.
        final FrameOfReference frameOfRefer = location2.getFrameOfReference();

        // if not same frame of referenfe, then false.
        if (!frameOfRefer.equals(location1.getFrameOfReference())) {
            return false;
        }
        // compre the coordinates
        return location2.getCoordinate4D().isNear(location1.getCoordinate4D(), epsilon);
    }

    // -------------------------Convenience Methods-----------------------//
    /**
     * Finds either the current order or a position-based order for the given series.
     * 
     * @param seriesUid
     *            the series UID
     * @param frameIndex
     *            the frame index for the series
     * @param location
     *            the location of the series
     * @return the calculated id
     */
    private OrderId findOrderId(final String seriesUid, final int frameIndex, final int location) {
        // An unknown series UID gives the current order instead of an order based on position.
        final SessionSeries series = getContext().getModel().getSeries().get(seriesUid);
        if (series == null) {
            return OrderMatcher.CURRENT_ORDER;
        }
        // The order is based on this location and the series' image series at frameIndex.
        return getGrid().orderIdFor(series.getImageSeries(frameIndex), location);
    }

    /**
     * Finds the index of the last location whose series view is not empty, or -1 if there is none.
     */
    public int findLastVisibleIndex() {
        int i;
        // When no view qualifies the loop exits with i at -1, which is then returned. With 4 cells
        // where only cell 1 is non-empty, the result is 1.
        for (i = getGridLength() - 1; i >= 0; i--) {
            final FilmBox view = getSeriesView(i);
            if (view == null || view.getSeries().isEmpty()) {
                continue;
            }
            return i;
        }
        return i;
    }

    public void resetSelection() {
        getGrid().reset();
    }

    public void setSeriesList(final List list) {
        getGrid().setElements(list);
    }

    public ViewerMarker getImageInfo(final int index) {
        return getGrid().getMarker(index);
    }

    /** A marker of a grid element showing the frame with the options, in the current order. */
    public ViewerMarker createView(final BaseFrame frame, final SeriesViewDescription options) {
        // The marker uses the current order, not one based on position.
        return new ViewingGridElementRestoreState(getGrid(), GridElement.fromBaseFrame(frame, options, OrderMatcher.CURRENT_ORDER));
    }

    /**
     * Finds the image row that corresponds to the image and seriesViewParameters.
     * 
     * @param dataset
     *            the image
     * @param seriesViewParameters
     *            the seriesViewParameters
     * @returns the appropriate image row, or null if not found.
     */
    public ViewerMarker findImageInfo(final BaseFrame dataset,
        final SeriesViewDescription seriesViewParameters) {
        return getGrid().findMarker(dataset, seriesViewParameters);
    }

    /**
     * provided a specific point on this object, determines the closest image view that a mouse click at this point
     * would occur on.
     *
     * @param point
     *            The point on the layout to get the image view for
     * @return The closest image view that a mouse click at the point would occur on
     */
    public ImageView getImageViewAt(final Point point) {
        // The incoming point is in screen coordinates. findImageViewAt expects coordinates
        // relative to the panel.
        final Point pointWRTGrid = GuiUtilities.convertPointFromScreen(getPanel(), point);
        return findImageViewAt(pointWRTGrid);
    }

    public ImageView findImageViewAt(final Point pointWRTGrid) {
        // The deepest component is usually a part inside an ImageView, so the search walks up to
        // the enclosing view.
        final Component component = SwingUtilities.getDeepestComponentAt(getPanel(), pointWRTGrid.x,
            pointWRTGrid.y);
        // The cast is safe because the ancestor search is limited to ImageView.
        return (ImageView) GuiUtilities.getAncestorOfClass(component, ImageView.class);
    }

    public TargetProvider getHost() {
        return eventSink;
    }

    public void repaintArea() {
        getPanel().repaint();
    }

    public void invalidateArea() {
        getPanel().invalidate();
    }

    public void validateArea() {
        getPanel().validate();
    }

    public void revalidateArea() {
        getPanel().revalidate();
    }

    public void setCursor(final Cursor cursor) {
        getPanel().setCursor(cursor);
    }

    private void addSeriesView(final FilmBox view) {
        // add appends to the end of the panel's children, so the call order sets the panel order.
        getPanel().add(view);
    }

    private void removeAllSeriesViews() {
        getPanel().removeAll();
    }

    /**
     * @returns the index of the supplied view, or -1 if not present.
     */
    public int indexOfSeriesView(final FilmBox view) {
        if (view == null) {
            return -1;
        }
        // This uses the same bound as getSeriesViews, and views are matched by identity.
        final int gridCount = Math.min(getGridLength(), getGrid().getSize());
        for (int i = 0; i < gridCount; i++) {
            if (view == getSeriesView(i)) {
                return i;
            }
        }
        return -1;
    }

}
