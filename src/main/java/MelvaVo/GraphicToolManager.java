/*
 * Keeps the measurement tools for the image shown in an ImageViewport, loaded from an
 * ImageItemRegistry, and lets the viewer select, hit-test, extend, remove, number and draw them.
 * Public entry points first call checkImageChange, which reloads the tool list from the registry
 * whenever the primary image id differs from the one last seen. Every change of the active tool
 * goes through updateActive, which deselects the other tools, releases dirty ones, stores the new
 * active tool and notifies the SelectionListener. Removals go to the registry and are followed by
 * a reload, so the local list, the selection and the index numbers are rebuilt from the registry.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringPad;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;

public class GraphicToolManager {
    // screen distance, in pixels, used as the hit-test tolerance
    public static final double DEFAULT_SPACING = 10;

    /**
     * Replaced as a whole by reloadTools: the registry's items for the primary image, or an
     * immutable empty list while no image or pipeline is ready.
     */
    private List tools = null;
    private ImageItemRegistry toolContainer;
    private ImageViewport viewContext;
    private Measurement activeTool;
    /**
     * Primary image id seen by the last checkImageChange; null when no image was available.
     */
    private ImageId currentImageId = null;
    private SelectionListener selectionListener = null;

    public GraphicToolManager(ImageItemRegistry toolContainer, ImageViewport viewContext) {
        this.toolContainer = toolContainer;
        this.viewContext = viewContext;
        reloadTools(false);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * An active tool that is not yet visible is treated as still being built point by point.
     */
    public boolean isActiveInProgress() {
        Measurement activeTool = getActiveTool();
        if (activeTool == null) {
            return false;
        }
        return !activeTool.isVisible();
    }

    public boolean canEditActive() {
        Measurement activeTool = getActiveTool();
        if (activeTool == null) {
            return false;
        }
        return activeTool.isDirty();
    }

    public boolean select(Coordinate4D point) {
        return selectAt(point, false);
    }

    public boolean selectAndEdit(Coordinate4D point) {
        return selectAt(point, true);
    }

    /**
     * While a tool is being built, any click is kept for it and reported as handled. A plain
     * select makes the hit tool active. An edit only proceeds if the hit tool was already active
     * before this call; otherwise it returns false and leaves the selection as it was.
     */
    private boolean selectAt(Coordinate4D point, boolean edit) {
        checkImageChange();

        if (isActiveInProgress()) {
            return true;
        }

        ElementPair elementPair = hitTestTool(point);
        if (elementPair == null) {
            return false;
        }

        Measurement tool = elementPair.getVolume();
        // Captured before updateActive, which would otherwise always make the tool active here.
        boolean wasActive = (activeTool == tool);
        if (!edit) {
            updateActive(tool, false, true, false);
        }

        if (edit && !wasActive) {
            return false;
        }

        tool.setActiveControlPoint(elementPair.getGrid(), point);
        return true;
    }

    public void clearSelection() {
        setActiveTool(null);
    }

    /**
     * The tolerance is 10 screen pixels converted to world units, so it follows the zoom. The
     * first tool hit wins unless a later hit tool is selected. For example, if A is unselected and
     * B is selected and both are hit, B wins; if A is selected and B is not, A stays.
     */
    public synchronized ElementPair hitTestTool(Coordinate4D point) {
        checkImageChange();
        double pixelSpacing = getPixelSpacing();
        Measurement hitTool = null;
        EditModeItem hitGrid = null;

        for (Object tool1 : tools) {
            Measurement tool = (Measurement) tool1;
            EditModeItem controlPoint = tool.locatePoint(point, pixelSpacing);

            if (controlPoint != Measurement.NO_CONTROL_POINT) {
                if (hitTool == null || tool.isSelected()) {
                    hitTool = tool;
                    hitGrid = controlPoint;
                }
            }
        }

        if (hitTool == null) {
            return null;
        }

        return new ElementPair(hitTool, hitGrid);
    }

    /**
     * moveTo may complete the tool. A completed tool that can still be edited is registered, and
     * one that cannot is removed.
     */
    public void addPoint(Coordinate4D point) {
        Measurement activeTool = getActiveTool();
        if (activeTool == null) {
            return;
        }

        if (activeTool.isVisible()) {
            throw new IllegalStateException("Cannot add a new point to a complete object");
        }

        activeTool.moveTo(point);

        if (activeTool.isVisible()) {
            if (activeTool.canEdit()) {
                onToolComplete(activeTool);
            } else {
                removeTool(activeTool);
            }
        }
    }

    private void onToolComplete(Measurement tool) {
        // Must run before the tool is stored so that it carries its order number. Incomplete tools
        // get 0.
        tool.setIndex(orderIndex(tool));

        // Snap-enabled tools are stored as global items, not under the current image.
        if (tool.isSnapEnabled()) {
            toolContainer.addGlobalItem(tool);
        }
        else
            toolContainer.addItem(viewContext.getPrimaryImageId(), tool);

        if (tool.canEdit()) {
            Log.trace("Tool added: " + viewContext.describeImage() + " " + tool.describe());
        }
    }

    public void cancelInProgress() {
        Measurement activeTool = getActiveTool();
        if (activeTool == null) {
            return;
        }
        activeTool.setActiveControlPoint(Measurement.NO_CONTROL_POINT);
    }

    public void movePoint(Coordinate4D point) {
        Measurement activeTool = getActiveTool();
        if (activeTool == null) {
            return;
        }
        activeTool.setPosition(point);
    }

    public boolean hasPendingEdit() {
        Measurement activeTool = getActiveTool();
        return (activeTool != null && activeTool.isUsable());
    }

    public void finishEdit() {
        Measurement activeTool = getActiveTool();
        if (activeTool != null) {
            activeTool.reset();
        }
    }

    /**
     * Builds a fresh list, so callers may remove tools while iterating over the result.
     */
    public synchronized List getCompletedTools() {
        List items = new ArrayList();
        for (Object tool1 : tools) {
            Measurement tool = (Measurement) tool1;
            if (tool.isVisible()) {
                items.add(tool);
            }
        }
        return items;
    }

    public Iterator toolIterator() {
        return tools.iterator();
    }
    public synchronized int countPoints() {
        MeasurementTextFormatter textFormatter = new MeasurementTextFormatter();
        int sum = 0;
        for (Object tool1 : tools) {
            Measurement tool = (Measurement) tool1;
            sum += textFormatter.getMeasurementCount(tool);
        }
        return sum;
    }

    private double getPixelSpacing() {
        return computeLength(DEFAULT_SPACING, getTransform());
    }

    /**
     * Maps screen points (0,0) and (length,0) into world space and measures the distance between
     * them. For example, if one pixel spans 0.5 world units, a length of 10 gives 5.
     */
    private double computeLength(double length, ImageViewTransform viewTransform) {
        Point2D.Double startScreen = new Point2D.Double(0, 0);
        Point2D.Double endScreen = new Point2D.Double(length, 0);
        Coordinate4D startScene = viewTransform.screenToWorld(startScreen);
        Coordinate4D endScene = viewTransform.screenToWorld(endScreen);
        endScene.minusEquals(startScene);

        return endScene.spatialLength();

    }

    public String describeTools() {
        StringBuilder sb = new StringBuilder();
        sb.append("Tool list: ");
        if (tools.isEmpty()) {
            sb.append("none\n");
        }
        for (Object tool1 : tools) {
            Measurement tool = (Measurement) tool1;
            sb.append("\n").append(tool.describe());
        }
        return sb.toString();
    }

    /**
     * Tools that cannot be edited are rejected with false. An already visible tool is registered
     * at once. The addingTool flag lets the listener tell an addition from a plain selection
     * change.
     */
    public synchronized boolean addTool(Measurement tool) {
        if (!tool.canEdit()) {
            return false;
        }
        tools.add(tool);
        tool.setOwner(this);

        if (tool.isVisible()) {
            onToolComplete(tool);
        }

        updateActive(tool, false, true, true);
        return true;
    }

    /**
     * Returns the tool's 1-based position among the sorted completed tools; for example, a tool
     * third in that order gets 3.
     */
    private int orderIndex(Measurement tool) {
        if (!tool.isComplete()) {
            return 0;
        }
        List completedTools = getSortedTools();
        assert completedTools.contains(tool);
        return 1 + completedTools.indexOf(tool);
    }

    /**
     * The reload re-fetches the list from the registry, renumbers the tools and reapplies the
     * selection.
     */
    private void removeTool(Measurement tool) {
        removeToolInternal(tool);
        reload();
    }

    /**
     * Iterating callers must work on a copy, because this changes the tools list.
     */
    private synchronized void removeToolInternal(Measurement tool) {
        tools.remove(tool);
        tool.onDeselect();
        toolContainer.removeItem(viewContext.getPrimaryImageId(), tool);

        if (tool.canEdit()) {
            Log.trace("Tool removed: " + viewContext.describeImage() + " " + tool.describe());
        }
    }

    /**
     * Removes the visible tools that are not relocatable and keeps the relocatable ones;
     * removeCompletedTools below does the reverse.
     */
    public synchronized void removeIncompleteTools() {
        checkImageChange();
        for (Object tool1 : getCompletedTools()) {
            Measurement tool = (Measurement) tool1;
            if (tool.isRelocatable()) {
                continue;
            }
            removeTool(tool);
        }
        reload();
    }

    public synchronized void removeCompletedTools() {
        checkImageChange();
        for (Object tool1 : getCompletedTools()) {
            Measurement tool = (Measurement) tool1;
            if (!tool.isRelocatable()) {
                continue;
            }
            removeTool(tool);
        }
        reload();
    }

    public void cancelActive() {
        finishActive(true);
    }

    /**
     * The neighbour is looked up before the removal, because afterwards indexOf would give -1.
     * With checkPersistence false the active tool is always removed; with true it is removed only
     * if it is persistent. The next selectable tool is preferred over the previous one, and the
     * neighbour, possibly null, becomes active.
     */
    private void finishActive(boolean checkPersistence) {
        Measurement activeTool = getActiveTool();
        if (activeTool == null) {
            return;
        }

        Measurement nextTool = findNextTool(activeTool);
        if (nextTool == null) {
            nextTool = findPreviousTool(activeTool);
        }

        boolean removeTool = true;
        if (checkPersistence) {
            removeTool = activeTool.isPersistent();
        }

        if (removeTool) {
            removeTool(activeTool);
        }

        this.setActiveTool(nextTool);
    }

    public void toggleTool(Measurement tool) {
        if (getActiveTool() == tool) {
            finishActive(false);
        } else {
            removeTool(tool);
        }
    }

    /**
     * A tool not in the list gives indexOf -1, so the search starts at index 0.
     */
    private synchronized Measurement findNextTool(Measurement tool) {
        for (int i = 1 + tools.indexOf(tool); i < tools.size(); i++) {
            Measurement ff = (Measurement) tools.get(i);
            if (ff.isSelectable()) {
                return ff;
            }
        }
        return null;
    }

    /**
     * A tool not in the list starts the search at -2, so null is returned.
     */
    private synchronized Measurement findPreviousTool(Measurement tool) {
        for (int i = tools.indexOf(tool) - 1; i >= 0; i--) {
            Measurement ff = (Measurement) tools.get(i);
            if (ff.isSelectable()) {
                return ff;
            }
        }

        return null;
    }

    public synchronized void draw(Graphics2D g) {
        if (!viewContext.isPipelineReady()) {
            return;
        }
        ImageViewTransform transform = getTransform();
        drawWith(g, transform);
    }

    public synchronized void drawWith(Graphics2D g, ImageViewTransform viewTransform) {
        if (!viewContext.isPipelineReady()) {
            return;
        }

        checkImageChange();

        for (Object tool1 : tools) {
            Measurement tool = (Measurement) tool1;
            tool.draw(g, viewTransform);
        }
    }

    public Rectangle getBounds(Graphics2D g) {
        Measurement renderResult = getActiveTool();
        if (renderResult == null) {
            return null;
        }
        return renderResult.getBounds(g, getTransform());
    }

    /**
     * While no valid image or ready pipeline exists, primaryImageId stays null and every call
     * reloads.
     */
    private void checkImageChange() {
        ImageId primaryImageId = null;
        if (viewContext.hasValidImage()) {
            if (viewContext.isPipelineReady()) {
                primaryImageId = viewContext.getPrimaryImageId();
                if (primaryImageId.equals(currentImageId)) {
                    return;
                }
            }
        }

        // The image changed or is unavailable: reload the tool list
        reload();
        currentImageId = primaryImageId;
    }

    public synchronized void reload() {
        reloadTools(true);
    }

    /**
     * The constructor passes false, so the selection is restored without redrawing and without
     * releasing a dirty active tool. The loop runs over a copy because removeToolInternal changes
     * the list. Tools that cannot be edited are dropped, and the last selected selectable tool
     * becomes active.
     */
    private synchronized void reloadTools(boolean doAlter) {
        if (!viewContext.isPipelineReady() || !viewContext.hasValidImage()) {
            tools = ImmutableList.of();
        } else {
            tools = toolContainer.getItems(viewContext.getPrimaryImageId());
        }

        Measurement active = null;
        for (Object tempTools : new ArrayList(tools)) {
            Measurement tool = (Measurement)tempTools;
            tool.setOwner(this);
            if (!tool.canEdit()) {
                removeToolInternal(tool);
                continue;
            }

            if (tool.isSelectable()) {
                if (tool.isSelected()) {
                    active = tool;
                }
            }
        }

        renumberTools();

        updateActive(active, doAlter, doAlter, false);
    }

    private ImageViewTransform getTransform() {
        return viewContext.createScreenTransform();
    }

    public void setActiveTool(Measurement renderResult) {
        updateActive(renderResult, true, true, false);
    }

    /**
     * Every tool except the active one is deselected. Dirty tools are released unless they are the
     * active one and doDeactivate is false. The listener is told even when the active tool is
     * null.
     */
    private void updateActive(Measurement active, boolean doDraw, boolean doDeactivate, boolean addingTool) {
        for (Object tool1 : tools) {
            Measurement tool = (Measurement) tool1;
            boolean shouldSelect = tool == active;
            if (!shouldSelect) {
                tool.setSelected(false, doDraw);
            }
            if (tool.isDirty() && (!shouldSelect || doDeactivate)) {
                tool.onRelease();
            }
        }
        if (active != null) {
            active.setSelected(true, doDraw);
        }
        activeTool = active;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(activeTool, addingTool);
        }
    }

    public Measurement getActiveTool() {
        return activeTool;
    }

    public void updateView(ImageView imageView, boolean doExpensiveWork) {
        Measurement activeTool = getActiveTool();
        if (activeTool == null) {
            return;
        }
        activeTool.updateView(imageView, doExpensiveWork);
    }

    /**
     * If the tool can no longer be edited after being released, it is cancelled and the view is
     * repainted.
     */
    public void onViewChanged(ImageView view) {
        Measurement activeTool = getActiveTool();
        if (activeTool == null) {
            return;
        }
        activeTool.onRelease();
        if (!activeTool.canEdit()) {
            cancelActive();
        }
        view.repaint();
    }

    /**
     * Numbers the complete tools 1, 2, 3… in sorted order.
     */
    private void renumberTools() {
        int num = 1;
        for (Object tool1 : getSortedTools()) {
            Measurement tool = (Measurement) tool1;
            if (tool.isComplete()) {
                tool.setIndex(num++);
            }
        }
    }

    /**
     * Keeps the visible tools that are also complete and sorts them ascending by their initial
     * control point count; Collections.sort is stable, so ties keep their list order.
     */
    public List getSortedTools() {
        Predicate complete = new Predicate() {
            public boolean evaluate(Object renderResult) {
                Measurement tool = (Measurement) renderResult;
                return tool.isComplete();
            }
        };

        Comparator byInitialPoints = new Comparator() {
            public int compare(Object o1, Object o2) {
                Measurement a = (Measurement) o1;
                Measurement b = (Measurement) o2;
                return a.getInitialControlPoints() - b.getInitialControlPoints();
            }
        };

        List completedTools = CollectionUtilities.filter(getCompletedTools(), complete);
        Collections.sort(completedTools, byInitialPoints);

        return completedTools;
    }

    public ImageItemRegistry getContainer() {
        return toolContainer;
    }

    public void onViewReset(ImageView view) {
        // Captured before onViewChanged, which may cancel the tool and change the active one.
        Measurement activeTool = getActiveTool();

        onViewChanged(view);

        if (activeTool == null) {
            return;
        }

        if (!activeTool.isVisible() && getActiveTool() == activeTool) {
            cancelActive();
        }
    }

    /**
     * The first line is indented by i spaces and the tool list line by two more.
     */
    public void dump(PrintStream printstream, int i) {
        String s = StringPad.getIndentSpaces(i);
        printstream.println(s + " " + this + " identity hash: " + Integer.toHexString(System.identityHashCode(this)));
        printstream.println(s + "   " + " tools: " + getCompletedTools());
    }
}
