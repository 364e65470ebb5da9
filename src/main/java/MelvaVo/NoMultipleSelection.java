/*
 * Singleton handler for when multiple selection is unavailable. No view ever joins a selection,
 * the selected set is always empty, and save and restore do nothing.
 */
package MelvaVo;

import com.google.common.collect.ImmutableSet;

public enum NoMultipleSelection implements MultipleSelectionHandler {
    INSTANCE;

    @Override
    public boolean toggleMultipleSelection(FilmBox view) {
        return false;
    }

    @Override
    public boolean isPartOfMultipleSelection(FilmBox view) {
        return false;
    }

    @Override
    public ImmutableSet getSelectedSeriesViews() {
        return ImmutableSet.of();
    }

    @Override
    public boolean hasMultipleSelection() {
        return false;
    }

    @Override
    public void restoreMultipleSelection() {
    }

    @Override
    public void saveMultipleSelection() {
    }
}
