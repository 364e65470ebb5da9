package MelvaVo;

import com.google.common.collect.ImmutableSet;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The film boxes of one viewer selected together (control-click). A saved selection can be put
 * back after the layout has been rebuilt: only the saved film boxes still shown are selected again.
 */
public class ViewerMenuExtender implements MultipleSelectionHandler
{
    private final Viewer viewer;
    /**
     * Insertion order is kept, so getSelectedSeriesViews lists film boxes in the order they were
     * selected.
     */
    private final Set selection = new LinkedHashSet();
    /**
     * Replaced whole on save and never changed in place, so restore always reads the last saved
     * snapshot.
     */
    private Set saved = new LinkedHashSet();

    public ViewerMenuExtender(Viewer viewer)
    {
        this.viewer = viewer;
    }

    /** Adds the film box to the selection, or takes it out; true when it is selected now. */
    @Override
    public synchronized boolean toggleMultipleSelection(FilmBox seriesView)
    {
        // remove returns false when the box was not selected, so one lookup both tests and
        // removes.
        if (!selection.remove(seriesView))
        {
            selection.add(seriesView);
        }
        seriesView.repaint();
        return selection.contains(seriesView);
    }

    @Override
    public synchronized void saveMultipleSelection()
    {
        saved = new LinkedHashSet(selection);
    }

    @Override
    public synchronized void restoreMultipleSelection()
    {
        selection.clear();
        for (Object filmBox : saved)
        {
            // Boxes no longer in the layout are dropped; the saved set is left unchanged.
            if (viewer.getImageLayout().getSeriesViews().contains(filmBox))
            {
                selection.add(filmBox);
            }
        }
        viewer.repaint();
    }

    @Override
    public synchronized boolean isPartOfMultipleSelection(FilmBox seriesView)
    {
        return selection.contains(seriesView);
    }

    @Override
    public synchronized ImmutableSet getSelectedSeriesViews()
    {
        // A copy, so later toggles do not change what a caller holds.
        return ImmutableSet.copyOf(selection);
    }

    @Override
    public synchronized boolean hasMultipleSelection()
    {
        // One selected box is not a multiple selection; two or more are needed.
        return selection.size() > 1;
    }
}
