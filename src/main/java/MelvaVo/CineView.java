/*
 * A cine view that a CinePlaybackController feeds as its data source. It holds a list of items
 * addressed by StackPositionIndex, with a current selection, a renderer snapshot and lifecycle
 * calls from refresh to close.
 */
package MelvaVo;

import java.util.List;

public interface CineView {
    void setDataSource(CinePlaybackController parent);
    void clearSelection();
    boolean isSelectionActive();
    boolean isLocked();
    boolean isReady();
    StackPositionIndex getCurrent();
    boolean contains(StackPositionIndex index);
    int getCount();
    void selectItem(StackPositionIndex id);
    void setItems(List labels);
    void setRenderer(ValueSnapshot snapshot);
    void setEnabled(boolean enable);
    void refresh();
    void close();
    void clearAll();
    void update();
    void apply();
    void reload();
}
