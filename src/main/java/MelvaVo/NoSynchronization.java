/*
 * Singleton settings used when no tool synchronization exists. No pair of views is linked, no
 * synchronized tool extenders are offered and linked stacking buttons are not overridden. The
 * cursors come from SeriesAnnotationTool, PanLinkTool and ZoomLinkTool.
 */
package MelvaVo;

import java.awt.Cursor;
import java.util.Collections;
import java.util.List;

public enum NoSynchronization implements ViewingAreaSettings {
    INSTANCE;

    @Override
    public boolean overrideLinkedStackingModeButtons() {
        return false;
    }

    @Override
    public List getSynchronizedToolExtenders() {
        return Collections.EMPTY_LIST;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLinkedStackingView(FilmBox sViewA, FilmBox sViewB) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public Cursor getWindowLevelCursor() {
        return SeriesAnnotationTool.cursor;
    }

    /** {@inheritDoc} */
    @Override
    public Cursor getPanCursor() {
        return PanLinkTool.panCursor;
    }

    /** {@inheritDoc} */
    @Override
    public Cursor getZoomCursor() {
        return ZoomLinkTool.zoomCursor;
    }
}
