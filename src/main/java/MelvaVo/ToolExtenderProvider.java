/*
 * Builds five linked tools for one viewer and exposes them through the viewing-area settings: the
 * list of synchronized tool extenders, linked stacking queries passed on to the stacking handler,
 * and cursors taken from the pan, zoom and window level tools. The scroll tool appears only in the
 * list.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.awt.Cursor;
import java.util.List;

public class ToolExtenderProvider implements ViewingAreaSettings {

    private final BaseTool panTool;
    private final BaseTool zoomTool;
    private final BaseTool scrollTool;
    private final BaseTool windowLevelTool;
    private final LinkedStackingHandler linkedStackingTool;
    private final ImmutableList toolExtenders;

    /**
     * Tools are built once per viewer, and the cursor getters use these same instances.
     */
    public ToolExtenderProvider(Viewer viewer) {
        this.panTool = new PanLinkTool(viewer);
        this.zoomTool = new ZoomLinkTool(viewer);
        this.scrollTool = new InvertSynchronizationTool(viewer);
        this.windowLevelTool = new SeriesAnnotationTool(viewer);
        this.linkedStackingTool = new LinkedStackingHandler(viewer);
        // Order is fixed: pan, zoom, scroll, window level, linked stacking. The immutable list is
        // returned as is.
        this.toolExtenders = ImmutableList.of(this.panTool, this.zoomTool, this.scrollTool, this.windowLevelTool, this.linkedStackingTool);
    }

    @Override
    public List getSynchronizedToolExtenders() {
        // Every call returns the same list instance built in the constructor.
        return this.toolExtenders;
    }

    @Override
    public boolean isLinkedStackingView(FilmBox film, FilmBox lastHovered) {
        // Both arguments go unchanged to the stacking handler, which alone decides the result.
        return this.linkedStackingTool.isLinkedStackingView(film, lastHovered);
    }

    @Override
    public boolean overrideLinkedStackingModeButtons() {
        return this.linkedStackingTool.overrideLinkedStackingModeButtons();
    }

    @Override
    public Cursor getWindowLevelCursor() {
        // The window level cursor comes from the SeriesAnnotationTool instance, the fourth entry
        // in the extender list.
        return this.windowLevelTool.getCursor();
    }

    @Override
    public Cursor getPanCursor() {
        return this.panTool.getCursor();
    }

    @Override
    public Cursor getZoomCursor() {
        return this.zoomTool.getCursor();
    }
}
