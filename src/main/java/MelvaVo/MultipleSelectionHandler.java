/*
 * Contract for toggling series views in and out of a multiple selection, saving and restoring it,
 * and querying the selected set.
 */
package MelvaVo;

import com.google.common.collect.ImmutableSet;

public interface MultipleSelectionHandler {

    boolean toggleMultipleSelection(FilmBox seriesView);

    void saveMultipleSelection();

    void restoreMultipleSelection();

    boolean isPartOfMultipleSelection(FilmBox seriesView);

    ImmutableSet getSelectedSeriesViews();

    boolean hasMultipleSelection();
}
