package MelvaVo;

import Viewer.Layout.Grid;

public interface GridLayoutHost {
    ImageDisplayOptions getPresentation();

    RenderContext getSelection();

    void setGrid(Grid grid);

    Grid getGrid();

    boolean isLocked();

    void setLocked(boolean locked);
}
