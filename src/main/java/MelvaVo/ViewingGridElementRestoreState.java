/*
 * Snapshots a grid element together with the series view it held, so the element can later be
 * handed back with that view reattached; snapshots are identified by the captured view alone.
 */
package MelvaVo;

public class ViewingGridElementRestoreState implements ViewerMarker
{
    private final GridElement viewingGridElement;
    private final FilmBox seriesView;
    public final LayoutSettings gridModel;
    
    public ViewingGridElementRestoreState(final LayoutSettings gridModel, final GridElement viewingGridElement) {
        this.gridModel = gridModel;
        // Stores a new GridElement built from the argument, while the view reference is read from
        // the original argument.
        this.viewingGridElement = new GridElement(viewingGridElement);
        this.seriesView = viewingGridElement.getSeriesView();
    }
    
    /**
     * Returns the same stored element on every call, reattaching the captured view only while it
     * is non-null and not disposed and clearing it otherwise.
     */
    public GridElement getRestoredElement() {
        // The series view is only restored while the grid model still accepts it.
        if (this.seriesView == null || this.seriesView.isDisposed()) {
            this.viewingGridElement.setSeriesView((FilmBox)null);
        }
        else {
            this.viewingGridElement.setSeriesView(this.seriesView);
        }
        return this.viewingGridElement;
    }
    
    /**
     * Equality and hash depend only on the captured view's identity, so states for different
     * elements that hold the same view are equal, and gridModel is ignored.
     */
    @Override
    public int hashCode() {
        return 31 * 1 + ((this.seriesView == null) ? 0 : this.seriesView.hashCode());
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final ViewingGridElementRestoreState other = (ViewingGridElementRestoreState)obj;
        return this.seriesView == other.seriesView;
    }
    
    @Override
    public String toString() {
        return "ViewingGridElementRestoreState [viewingGridElement=" + this.viewingGridElement + ", seriesView=" + this.seriesView + "]";
    }
}
