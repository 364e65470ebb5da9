/*
 * Swing panel for one monitor of a layout editor. It holds a MonitorLayout, which is a grid plus
 * one StudyContext per cell. It renders the layout through ViewportGridBuilder into
 * SelectablePanel viewports and rebuilds the whole grid after every change. Changes replace the
 * layout with a new GridLayoutDescriptor and then call refresh. Drag-and-drop callbacks map a
 * point to a viewport index and write the dropped view into that cell. Selection is mirrored from
 * the shared SelectionModel through a StepListener, and ViewDescriptionOverrideEvent events
 * rewrite the cell whose model they name.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Layout.Grid;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.datasettype.EmptyDatasetType;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MonitorLayoutPanel implements DropTargetCallbacks, DropOperation
{
    private static final float ASPECT_RATIO = 4.0f / 3.0f;
    private static final int PANEL_HEIGHT = 200;
    private static final int GAP = 5;

    private final ExtraOverlayRenderer viewportModel;
    private final JComponent container;
    private final JComponent toolbar;
    private JComponent gridView;
    private PanelFactory viewportFactory;
    /**
     * Panels of the current grid, in the same order as layout.getDatasets(). rebuildGrid clears it
     * and the factory refills it, so an index here is also an index into the layout's dataset
     * list.
     */
    private final List viewports = new ArrayList();
    private final EventListener eventListener;
    /**
     * Called on each refresh, before the grid is rebuilt.
     */
    private final List layoutListeners = new ArrayList();
    /**
     * Shared selection model. This panel both selects through it and listens to it, and it can
     * clear the selection from here.
     */
    private final SelectionModel layoutChangeListener;
    private final int monitorNumber;

    /**
     * Changed only by the StepListener from createViewChangeListener; null when nothing in this
     * monitor is selected.
     */
    private SelectablePanel selectedViewport;
    /**
     * This class replaces the layout as a whole and never edits its dataset list in place; each
     * replacement is followed by refresh.
     */
    private MonitorLayout layout;
    private JButton seriesLayoutButton;
    private JButton imageLayoutButton;

    public MonitorLayoutPanel(final MonitorLayout gridRow, final SelectionModel listener, final int monitorNumber) {
        // The single overlay given to ViewportGridBuilder for every grid it builds.
        this.viewportModel = new AsteriskOverlayPainter();
        this.gridView = null;
        this.selectedViewport = null;
        this.eventListener = this.createEventListener();
        this.layout = gridRow;
        this.layoutChangeListener = listener;
        // Stored 1-based for the label and tooltips, so index 0 shows as Monitor 1.
        this.monitorNumber = monitorNumber + 1;
        this.container = new JPanel();
        this.container.setOpaque(false);
        // BoxLayout axis 1 is Y_AXIS. The toolbar sits above a 5-pixel strut, and rebuildGrid
        // appends the grid last.
        this.container.setLayout(new BoxLayout(this.container, 1));
        this.toolbar = this.createToolbar();
        this.container.add(this.toolbar);
        this.container.add(Box.createVerticalStrut(5));
        DropManager.getInstance().enableDropSupport(this);
        this.viewportFactory = this.createViewportFactory();
        // From here on, selection changes anywhere in the model reach this panel's StepListener.
        this.layoutChangeListener.addListener(this.createViewChangeListener());
        ExceptionDispatcher.getInstance().addListener(ViewDescriptionOverrideEvent.class, this.eventListener);
        // Must come after the toolbar and factory are created: rebuildGrid needs the factory to
        // make panels and sets the series-layout button's state.
        this.refresh();
    }

    public MonitorLayout getLayout() {
        // While hidden, this reports a 1x1 grid holding only the default context. The stored
        // layout stays untouched for when the panel is shown again.
        return container.isVisible() ? layout : new GridLayoutDescriptor(new GridSize(1, 1),
                CollectionUtilities.finalList(new StudyContext[]{StudyContext.DEFAULT}));
    }

    @Override
    public JComponent getComponent() {
        return this.container;
    }

    /*
     * ================================================================================
     * ========== DropTargetCallbacks ==========
     */

    @Override
    public String describeDrop(final SelectablePanel panel, final Point point, final DropOperation dropOperation) {
        // Returns a single space when the dragged view is not the default one or the point misses
        // every viewport. It returns a refusal message, or an empty string when the drop is
        // allowed. With a drop operation, that operation's canSwap text is returned instead.
        final StudyContext overlayView = (StudyContext)panel.getModel().getPayload();
        if (!overlayView.isDefault()) {
            return " ";
        }
        final int index = this.indexAt(point);
        if (index < 0) {
            return " ";
        }
        // A reformat view, meaning one with an MPR mode, may only land on a monitor that has a
        // single viewport.
        if (this.viewports.size() > 1 && isSeriesLayoutRequired(panel)) {
            return getReformatLabel(panel) + " needs a 1x1 Monitor Series Layout.";
        }

        // Without an operation this is a plain placement, which needs an empty target cell.
        if (dropOperation == null) {
            if (!this.isEmptyViewport((SelectablePanel)this.viewports.get(index))) {
                return "Target viewport must be empty.";
            }
            return "";
        }
        else {
            return dropOperation.canSwap(panel,(SelectablePanel) this.viewports.get(index));
        }
    }

    @Override
    public void onDrop(final SelectablePanel panel, final Point point, final DropOperation dropOperation) {
        // Uses the same point-to-index mapping as describeDrop, in container coordinates.
        final int index = this.indexAt(point);
        if (index >= this.viewports.size()) {
            DebugManager.getDefault().printError("MonitorLayoutPanel.dropView() - Location not in monitor.");
            return;
        }
        final SelectablePanel selectablePanel = (SelectablePanel)this.viewports.get(index);
        // With an operation, the other side is updated first through swap. Then the dropped view
        // is written into this cell and the cell is selected. Without an operation, only an empty
        // viewport accepts the drop.
        if (dropOperation != null) {
            dropOperation.swap(panel, selectablePanel);
        }
        if (dropOperation != null || this.isEmptyViewport(selectablePanel)) {
            this.setLayoutItem(index, (StudyContext)panel.getModel().getPayload(), true);
        }
    }

    /**
     * True when the panel's view carries reformat data with an MPR mode.
     */
    private static boolean isSeriesLayoutRequired(final SelectablePanel panel) {
        final StudyContext overlayView = (StudyContext)panel.getModel().getPayload();
        final ReformatData reformatData = overlayView.getReformatData();
        return reformatData != null && reformatData.getMprMode() != null;
    }

    /**
     * Only valid when isSeriesLayoutRequired holds for the panel, otherwise it throws
     * IllegalStateException. Both callers check that first.
     */
    private static String getReformatLabel(final SelectablePanel panel) {
        final StudyContext overlayView = (StudyContext)panel.getModel().getPayload();
        final ReformatData reformatData = overlayView.getReformatData();
        if (reformatData != null && reformatData.getMprMode() != null) {
            return ReformatPreset.lookup(reformatData).getShortLabel();
        }
        throw new IllegalStateException();
    }

    private int indexAt(final Point point) {
        // The point is in container coordinates, while each viewport's bounds are in its parent's
        // coordinates, hence the conversion per viewport. The result is the list index, which is
        // also the layout cell, or -1.
        if (!this.container.contains(point)) {
            return -1;
        }
        int index = 0;
        for (final SelectablePanel selectablePanel : (List<SelectablePanel>) this.viewports) {
            final Point convertPoint = SwingUtilities.convertPoint(this.container, point, selectablePanel.getParent());
            if (selectablePanel.getBounds().contains(convertPoint)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    @Override
    public void remove(final SelectablePanel panel) {
        // Removing a view leaves its cell holding the default context and selects that cell.
        final int indexOfViewport = this.indexOfViewport(panel);
        if (indexOfViewport < 0) {
            DebugManager.getDefault().printError("MonitorLayoutPanel.removeView() - View not found in monitor.");
            return;
        }
        this.setLayoutItem(indexOfViewport, StudyContext.DEFAULT, true);
    }

    @Override
    public String canSwap(final SelectablePanel sourcePanel, final SelectablePanel targetPanel) {
        // Here this panel acts as the drop operation. targetPanel's view would move into this
        // monitor, so it is refused when this monitor has more than one viewport and that view
        // needs a series layout. An empty string means allowed.
        String s = "";
        if (this.viewports.size() > 1 && isSeriesLayoutRequired(targetPanel)) {
            s = "Cannot swap: " + getReformatLabel(targetPanel) + " needs a 1x1 Monitor Series Layout.";
        }
        return s;
    }

    @Override
    public void swap(final SelectablePanel oldPanel, final SelectablePanel newPanel) {
        // Writes newPanel's view into the cell that oldPanel occupies in this monitor. It clears
        // the selection instead of selecting the cell.
        final int indexOfViewport = this.indexOfViewport(oldPanel);
        if (indexOfViewport < 0) {
            DebugManager.getDefault().printError("MonitorLayoutPanel.replaceView() - old view not found in monitor.");
            return;
        }
        this.setLayoutItem(indexOfViewport, (StudyContext)newPanel.getModel().getPayload(), false);
    }

    /*
     * ================================================================================
     * ========== Creation ==========
     */

    private JPanel createToolbar() {
        // BoxLayout axis 0 is X_AXIS. The glue on both ends centers the label and buttons.
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, 0));
        panel.add(Box.createHorizontalGlue());
        panel.add(this.createMonitorLabel());
        panel.add(Box.createHorizontalStrut(5));
        // Buttons are kept in fields because rebuildGrid and the selection listener later update
        // their enabled state and tooltips.
        panel.add(this.seriesLayoutButton = this.createSeriesLayoutButton());
        panel.add(Box.createHorizontalStrut(5));
        panel.add(this.imageLayoutButton = this.createImageLayoutButton());
        // Starts disabled, since nothing is selected yet; onStep enables it when a viewport here
        // is selected.
        this.imageLayoutButton.setEnabled(false);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    public void addLayoutListener(final ViewChangeListener viewChangeListener) {
        // A listener added after construction misses the refresh the constructor already ran.
        this.layoutListeners.add(viewChangeListener);
    }

    private void notifyLayoutListeners() {
        for (final ViewChangeListener viewChangeListener : (List<ViewChangeListener>) this.layoutListeners) {
            viewChangeListener.changed();
        }
    }

    private JLabel createMonitorLabel() {
        final JLabel label = new JLabel("Monitor " + this.monitorNumber);
        label.setAlignmentY(1.0f);
        return label;
    }

    private JButton createSeriesLayoutButton() {
        final GridConsumer gridConsumer = new GridConsumer() {
            @Override
            public void accept(final Grid grid) {
                // Keeps the existing contexts in order for the first leafCount cells, drops the
                // rest, and pads with DEFAULT. Example: 3 contexts into a grid with 4 leaf cells
                // give the 3 plus one DEFAULT. Into a grid with 2 leaf cells, only the first 2 are
                // kept.
                final int leafCount = grid.countLeafCells();
                // Read before refresh, which replaces every viewport. Afterwards the panel at the
                // same index is reselected if that index still exists, otherwise the selection is
                // cleared.
                final int selectedIndex = (MonitorLayoutPanel.this.selectedViewport == null) ? -1 : MonitorLayoutPanel.this.indexOfViewport(MonitorLayoutPanel.this.selectedViewport);
                final List datasets = MonitorLayoutPanel.this.layout.getDatasets();
                final List list = new ArrayList();
                int count = 0;
                for (final StudyContext studyContext : (List<StudyContext>) datasets) {
                    // The post-increment leaves count above leafCount when the loop breaks, so the
                    // padding loop below then adds nothing.
                    if (count++ >= leafCount) {
                        break;
                    }
                    list.add(studyContext);
                }
                while (count < leafCount) {
                    list.add(StudyContext.DEFAULT);
                    ++count;
                }
                MonitorLayoutPanel.this.layout = new GridLayoutDescriptor(grid, list);
                MonitorLayoutPanel.this.refresh();
                if (selectedIndex >= 0 && selectedIndex < leafCount) {
                    MonitorLayoutPanel.this.layoutChangeListener.select(((SelectablePanel)MonitorLayoutPanel.this.viewports.get(selectedIndex)).getModel());
                }
                else {
                    MonitorLayoutPanel.this.layoutChangeListener.clearSelection();
                }
            }
        };
        final Action action = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // The dialog receives gridConsumer, which applies whatever grid it is handed.
                new GridSizeDialog(MonitorLayoutPanel.this.getOwnerFrame(), "Monitor Series Layout", true, gridConsumer);
            }
        };
        // "SmallIcon" and "ShortDescription" are the values of Action.SMALL_ICON and
        // Action.SHORT_DESCRIPTION.
        action.putValue("SmallIcon", IconLoader.getIcon("series-layout.png"));
        action.putValue("ShortDescription", this.getSeriesLayoutTooltip());
        final JButton button = new JButton(action);
        button.setAlignmentY(1.0f);
        button.setBorder(BorderFactory.createEmptyBorder());
        return button;
    }

    private JButton createImageLayoutButton() {
        final GridConsumer gridConsumer = new GridConsumer() {
            @Override
            public void accept(final Grid grid) {
                // The chosen grid applies only to the selected cell, so there must be a selected
                // viewport in this monitor.
                if (MonitorLayoutPanel.this.selectedViewport == null) {
                    throw new IllegalStateException("No view selected in current monitor grid");
                }
                final int indexOfViewport = MonitorLayoutPanel.this.indexOfViewport(MonitorLayoutPanel.this.selectedViewport);
                // Wraps the selected cell's current context with the chosen image grid and writes
                // it back into the same cell, keeping that cell selected.
                final StudyContext withGrid = OverrideViewDescription.withGrid((StudyContext)MonitorLayoutPanel.this.layout.getDatasets().get(indexOfViewport), grid);
                MonitorLayoutPanel.this.setLayoutItem(indexOfViewport, withGrid, true);
            }
        };
        final Action action = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                new GridSizeDialog(MonitorLayoutPanel.this.getOwnerFrame(), "Image Layout", false, gridConsumer);
            }
        };
        action.putValue("SmallIcon", IconLoader.getIcon("image-layout.png"));
        action.putValue("ShortDescription", this.getImageLayoutTooltip());
        final JButton button = new JButton(action);
        button.setAlignmentY(1.0f);
        button.setBorder(BorderFactory.createEmptyBorder());
        return button;
    }

    /*
     * ================================================================================
     * ========== Layout ==========
     */

    private String getImageLayoutTooltip() {
        // Recomputed every time the button's enabled state is set, so the disabled reason follows
        // the current selection and layout.
        if (this.selectedViewport == null) {
            return GuiUtilities.getToolTip("Disabled", "No selected viewport.");
        }
        if (!this.canChangeSeriesLayout()) {
            return GuiUtilities.getToolTip("Disabled",
                    "The selected view does not support a different image layout.");
        }
        return "Change the Image Layout for the selected viewport of Monitor " + this.monitorNumber;
    }

    private String getSeriesLayoutTooltip() {
        // Recomputed in rebuildGrid, so it follows the viewport count of the newest grid.
        if (!this.canChangeSeriesLayout()) {
            return GuiUtilities.getToolTip("Disabled",
                "The current view does not support a different monitor layout.");
        }
        return "Change the Series Layout for Monitor " + this.monitorNumber;
    }

    private boolean canChangeSeriesLayout() {
        // False for an empty grid and for a single viewport whose view needs a series layout. Two
        // or more viewports always allow a change.
        return this.viewports.size() > 1 || (this.viewports.size() > 0 && !isSeriesLayoutRequired((SelectablePanel)this.viewports.get(0)));
    }

    private void setLayoutItem(final int index, final StudyContext overlayView, final boolean select) {
        // Copies the dataset list with only the entry at index replaced and installs it in a new
        // descriptor on the same grid. An index of -1 or past the end replaces nothing but still
        // triggers the rebuild.
        final List datasets = this.layout.getDatasets();
        final List list = new ArrayList();
        int position = 0;
        for (final StudyContext current : (List<StudyContext>) datasets) {
            if (position++ == index) {
                list.add(overlayView);
            }
            else {
                list.add(current);
            }
        }
        this.layout = new GridLayoutDescriptor(this.layout.getGrid(), list);
        this.refresh();
        // Runs after refresh, so selection targets the new panels.
        if (select) {
            this.selectViewport(index);
        }
        else {
            this.layoutChangeListener.clearSelection();
        }
    }

    public void replaceMatchingItems(final StudyContext studyContext) {
        // Contexts without a UUID never match anything, so nothing is replaced.
        if (studyContext.getUuid() == null) {
            return;
        }
        // Indices are collected first because each setLayoutItem swaps the layout and rebuilds the
        // viewports. Positions stay valid since the list size does not change. Each replacement
        // also clears the selection.
        final List list = new ArrayList();
        final List datasets = this.layout.getDatasets();
        for (int i = 0; i < datasets.size(); ++i) {
            final StudyContext current = (StudyContext)datasets.get(i);
            if (studyContext.getUuid().equals(current.getUuid())) {
                list.add(i);
            }
        }
        for (int j = 0; j < list.size(); ++j) {
            this.setLayoutItem((int)list.get(j), studyContext, false);
        }
    }

    /*
     * ================================================================================
     * ========== Viewports ==========
     */

    private PanelFactory createViewportFactory() {
        return new PanelFactory() {
            @Override
            public JPanel createPanel(final StudyContext overlayView, final List list) {
                final SelectableItem image = StepCatalogPanel.createRecord(overlayView, false, false);
                final SelectablePanel selectablePanel = new SelectablePanel(image, list);
                // Clicking the panel selects its model through the shared selection model.
                selectablePanel.addListener(MonitorLayoutPanel.this.createSelectListener(selectablePanel));
                MonitorLayoutPanel.this.viewports.add(selectablePanel);
                MonitorLayoutPanel.this.registerViewport(selectablePanel);
                return selectablePanel;
            }
        };
    }

    private void registerViewport(final SelectablePanel panel) {
        DropManager.registerDropTarget(panel, this);
    }

    private void refresh() {
        // Listeners run before the rebuild, so they already see the new layout while viewports
        // still hold the old panels.
        this.notifyLayoutListeners();
        this.rebuildGrid();
    }

    private void rebuildGrid() {
        if (this.gridView != null) {
            // The old grid is removed from the container, and every old panel is dropped from
            // viewports before the factory adds the new ones.
            this.container.remove(this.gridView);
        }
        this.viewports.clear();
        this.gridView = ViewportGridBuilder.build(this.layout, Collections.singletonList(this.viewportModel), this.viewportFactory);
        this.gridView.setPreferredSize(new Dimension(266, 200));
        this.gridView.setOpaque(true);
        this.gridView.setBackground(StepViewFactory.blackColor);
        this.container.add(this.gridView);
        this.setSeriesLayoutEnabled(this.canChangeSeriesLayout());
        // validate lays out the container again after its child was swapped, and repaint then
        // draws the result.
        this.container.validate();
        this.container.repaint();
    }

    private int indexOfViewport(final SelectablePanel panel) {
        // Returns -1 for null or for a panel that is not part of the current grid.
        return this.viewports.indexOf(panel);
    }

    private int indexOfImage(final SelectableItem image) {
        // Matches by model identity. Returns the cell index, or -1 when no viewport shows that
        // model.
        for (final SelectablePanel selectablePanel : (List<SelectablePanel>) this.viewports) {
            if (selectablePanel.getModel() == image) {
                return this.indexOfViewport(selectablePanel);
            }
        }
        return -1;
    }

    private void selectViewport(final int index) {
        // An index past the last viewport clears the selection instead.
        if (index < this.viewports.size()) {
            ((SelectablePanel)this.viewports.get(index)).select();
        }
        else {
            this.layoutChangeListener.clearSelection();
        }
    }

    private ActionListener createSelectListener(final SelectablePanel viewport) {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                MonitorLayoutPanel.this.layoutChangeListener.select(viewport.getModel());
            }
        };
    }

    private StepListener createViewChangeListener() {
        return new StepListener() {
            @Override
            public void onStep(final SelectableItem item) {
                // A selected item shown in this monitor becomes selectedViewport, and the
                // image-layout button follows canChangeSeriesLayout. An item shown elsewhere
                // clears this monitor's selection.
                for (final SelectablePanel selectablePanel : (List<SelectablePanel>) MonitorLayoutPanel.this.viewports) {
                    if (selectablePanel.getModel() == item) {
                        MonitorLayoutPanel.this.selectedViewport = selectablePanel;
                        MonitorLayoutPanel.this.setImageLayoutEnabled(MonitorLayoutPanel.this.canChangeSeriesLayout());
                        MonitorLayoutPanel.this.gridView.repaint();
                        return;
                    }
                }
                this.onClear();
            }

            @Override
            public void onClear() {
                MonitorLayoutPanel.this.selectedViewport = null;
                // Without a selection the image layout cannot be applied, so the button is
                // disabled along with its tooltip.
                MonitorLayoutPanel.this.setImageLayoutEnabled(false);
                MonitorLayoutPanel.this.gridView.repaint();
            }
        };
    }

    private void setImageLayoutEnabled(final boolean enabled) {
        // The tooltip is refreshed together with the enabled state so it explains the current
        // state.
        this.imageLayoutButton.setEnabled(enabled);
        this.imageLayoutButton.setToolTipText(this.getImageLayoutTooltip());
    }

    private void setSeriesLayoutEnabled(final boolean enabled) {
        this.seriesLayoutButton.setEnabled(enabled);
        this.seriesLayoutButton.setToolTipText(this.getSeriesLayoutTooltip());
    }

    /*
     * ================================================================================
     * ========== Utility ==========
     */

    private boolean isEmptyViewport(final SelectablePanel selectablePanel) {
        // A viewport counts as empty when its context's dataset type is the EmptyDatasetType
        // singleton.
        return ((StudyContext)selectablePanel.getModel().getPayload()).getDatasetType() == EmptyDatasetType.INSTANCE;
    }

    private JFrame getOwnerFrame() {
        // Null when the container is not inside a JFrame. The result is passed as the dialogs'
        // owner.
        return (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this.container);
    }

    /*
     * ================================================================================
     * ========== Events ==========
     */

    private EventListener createEventListener() {
        return new EventListener() {
            @Override
            public void eventReceived(final EventObject eventObject) {
                // Registered only for ViewDescriptionOverrideEvent, but the type check still
                // guards against other events.
                if (!(eventObject instanceof ViewDescriptionOverrideEvent)) {
                    return;
                }
                final int indexOfImage = MonitorLayoutPanel.this.indexOfImage((SelectableItem)eventObject.getSource());
                if (indexOfImage == -1) {
                    return;
                }
                // A null selectedViewport gives -1, which never equals a found index, so the
                // rewritten cell stays selected only if it was selected before.
                final boolean selected = indexOfImage == MonitorLayoutPanel.this.indexOfViewport(MonitorLayoutPanel.this.selectedViewport);
                MonitorLayoutPanel.this.setLayoutItem(indexOfImage, ((ViewDescriptionOverrideEvent)eventObject).getPayload(), selected);
            }
        };
    }

    public void setPanelVisible(final boolean visible) {
        // Hiding the container also switches getLayout to the 1x1 default layout.
        this.container.setVisible(visible);
    }
}
