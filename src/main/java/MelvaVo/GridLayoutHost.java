/*
 * Exposes a layout grid with its presentation, selection and a lock flag.
 */
package MelvaVo;

import Viewer.Layout.Grid;

public interface GridLayoutHost {
    SeriesViewDescription getPresentation();

    RenderContext getSelection();

    void setGrid(Grid grid);

    Grid getGrid();

    boolean isLocked();

    void setLocked(boolean locked);
}
