package MelvaVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * SeriesViewHistory manages {@link FilmBox Series Views}, grouped by {@link DatasetKey}, each in a
 * 'checked in' or 'checked out' state.
 * <p>
 * The term 'History' doesn't necessary imply access (checkout, checkin) in chronological sequence.
 */
public class SeriesViewHistory {
    /**
     * Maps each DatasetKey to its entries in insertion order. Only addToHistory drops a key whose
     * list becomes empty; other removals can leave an empty list under its key.
     */
    private final Map historyByKey = new HashMap();

    /**
     * Add a {@link FilmBox Series View} to the history. If the SeriesView is already in the history, it is
     * removed first and then added again at the end of the History.
     *
     * @param seriesView the series view to add
     * @param checkedOut the state of the series view to be set after adding it to the History
     */
    public void addToHistory( final FilmBox seriesView, final boolean checkedOut ) {
        if( seriesView == null ) {
            throw new NullPointerException( "SeriesViewHistory: series view can not be null." );
        }

        // Remove the SeriesView if already in the History
        for( Iterator itr = historyByKey.values().iterator(); itr.hasNext(); ) {
            final List entries = (List) itr.next();
            // Entries compare by identity of the series view, so a new wrapper finds the stored
            // one. Each add removes the view first, so a view sits under at most one key and the
            // search can stop at the first hit.
            if( entries.contains( new SeriesViewEntry( seriesView ) ) ) {
                entries.remove( new SeriesViewEntry( seriesView ) );
                if( entries.size() == 0 ) {
                    itr.remove();
                }
                break;
            }
        }
        // Add the SeriesView to the end of the History
        final DatasetKey key = seriesView.getSeries().createSeriesHandle();
        List entries = (List) historyByKey.get( key );
        if( entries == null ) {
            entries = new LinkedList();
            historyByKey.put( key, entries );
        }
        final SeriesViewEntry entry = new SeriesViewEntry( seriesView );
        entries.add( entry );
        entry.setCheckedOut( checkedOut );
    }

    /**
     * Remove a {@link FilmBox Series View} from the history.
     * @param seriesView the series view to remove
     */
    public void removeFromHistory( final FilmBox seriesView ) {
        if( seriesView == null ) {
            throw new NullPointerException( "SeriesViewHistory: series view can not be null." );
        }
        // Try to remove the Series View in the entries for each key
        for( Iterator itr1 = historyByKey.values().iterator(); itr1.hasNext(); ) {
            final List entries = (List) itr1.next();
            for( Iterator itr2 = entries.iterator(); itr2.hasNext(); ) {
                final SeriesViewEntry entry = (SeriesViewEntry) itr2.next();
                // If found by identity then remove the Series View from the History
                if( entry.getSeriesView() == seriesView ) {
                    // Removing from the list inside the loop is possible only because the method
                    // returns immediately afterwards. The removed view is disposed.
                    if( entries.remove( new SeriesViewEntry( seriesView ) ) ) {
                        seriesView.dispose();
                        return;
                    }
                }
            }
        }
        // Removing a view that is not in the history is a caller error.
        throw new IllegalStateException( "SeriesViewHistory: attempted to remove a SeriesView not found in history" );
    }

    /**
     * Check a {@link FilmBox Series View} back into the History, effectively making it available into the
     * check out pool. From a 'caller' perspective, the state 'checked in' and 'checked out' are exclusive to each
     * other and only apply to Series Views already in the History.
     * @param seriesView a SeriesView to check into the History
     * @return true if the Series View is now checked in, otherwise false
     */
    public boolean checkIn( final FilmBox seriesView ) {
        if( seriesView == null ) {
            throw new NullPointerException( "SeriesViewHistory: series view can not be null." );
        }

        // Find out about the DatasetHandle the Series View is for
        final DatasetKey key = seriesView.getSeries().createSeriesHandle();
        final List entries = (List) historyByKey.get( key );
        // Does the History has anything under its DatasetHandle
        if( entries == null ) {
            // Every successful check-in, including one that adds a new entry, fires SeriesViewCheckInEvent
            // for the view.
            addToHistory( seriesView, false ); // Add to history in checked in state
            seriesView.getContext().fireEvent( new SeriesViewCheckInEvent( seriesView ) );
            return true; // It is, as it was added to the History
        } else {
            // Find out if the Series View is in the History for that DatasetHandle
            for( Iterator itr = entries.iterator(); itr.hasNext(); ) {
                final SeriesViewEntry entry = (SeriesViewEntry) itr.next();
                // If found by identity
                if( entry.getSeriesView() == seriesView ) {
                    if( entry.isCheckedOut() ) {
                        entry.setCheckedOut( false );
                        seriesView.getContext().fireEvent( new SeriesViewCheckInEvent( seriesView ) );
                        return true;
                    } else {
                        // Checking in twice is a caller error, unlike checkOutIfFree, which
                        // returns null for a repeated check-out.
                        throw new IllegalStateException( "SeriesViewHistory: cannot check in a SeriesView that is "
                            + "already checked in." );
                    }
                }
            }
        }
        // The Series View was not in the History for that DatasetHandle
        addToHistory( seriesView, false ); // Add to History and check in
        seriesView.getContext().fireEvent( new SeriesViewCheckInEvent( seriesView ) );
        return true;
    }

    /**
     * Check out the next {@link FilmBox Series View} in the History for a specific {@link DatasetKey}, that is
     * to change its state from 'checked into' to 'checked out'. Note it is also possible to specifically ask that
     * currently checked in SeriesView to be checked out by using {@link #checkOutIfFree(FilmBox)} for that
     * matter, only SeriesView that are checked in can be checked out.
     * <p>
     * Series views whose series no longer matches the key, or whose series is already loaded, are discarded when
     * found that way.
     * @param key the dataset key to check out a Series View for
     * @return the series view that was checked out or null if none
     */
    public FilmBox checkOutNext( final DatasetKey key ) {
        // Are there any Series Views in the History under the passed in DatasetHandle
        final List entries = (List) historyByKey.get( key );
        if( entries == null ) {
            return null; // Nope, so return nothing
        }
        // Look for the first Series View in a checked in state
        for( Iterator itr = entries.iterator(); itr.hasNext(); ) {
            final SeriesViewEntry entry = (SeriesViewEntry) itr.next();
            if( !entry.isCheckedOut() ) {
                // The flag is set before the checks below. Entries that fail a check are removed,
                // so the flag only matters for the returned view.
                entry.setCheckedOut( true );        // Now it is checked out
                final ImageSeries series = entry.getSeriesView().getSeries();
                if( !series.createSeriesHandle().equals( key ) ) {
                    // The series no longer matches the key it was stored under
                    itr.remove();
                    continue; // Look for next one in History
                }
                // Series that are loaded are discarded rather than returned
                if( series.isLoaded() ) {
                    entry.getSeriesView().dispose();
                    itr.remove();
                    continue; // Look for next one in History
                } else {
                    return entry.getSeriesView(); // Return checked out Series View, finally.
                }
            }
        }
        return null; // All series views from the History for that DatasetHandle were checked out, so return nothing.
    }

    /**
     * Check out a {@link FilmBox Series View} thats part of the History, that is to change its state from
     * 'checked in' to 'checked out'. Note that it is only possible to check out a SeriesView that is already in the
     * History (and in 'checked in' state). To add and check out a SeriesView use the {@link #addToHistory} method.
     * @param seriesView the series view to check out
     * @return the series view that was checked out, or null if no checked out occurred
     */
    public FilmBox checkOutIfFree( final FilmBox seriesView ) {
        if( seriesView == null ) {
            throw new NullPointerException( "SeriesViewHistory: series view can not be null." );
        }

        // Find out about the DatasetHandle the Series View is for
        final DatasetKey key = seriesView.getSeries().createSeriesHandle();
        // Find out if there's anything in the History under that DatasetHandle
        final List entries = (List) historyByKey.get( key );
        if( entries == null ) {
            return null; // The History is empty for the DatasetHandle, checkOut can't be performed
        }
        // Find out if the Series View is in the History under that DatasetHandle, and in checked in state
        for( Iterator itr = entries.iterator(); itr.hasNext(); ) {
            final SeriesViewEntry entry = (SeriesViewEntry) itr.next();
            // Find out by identity
            if( entry.getSeriesView() == seriesView ) {
                // Check out
                if( entry.isCheckedOut() ) {
                    // A view that is already checked out is left unchanged and reported as null.
                    return null; // We expected to find this Series View as checked in, but it was checked out
                } else {
                    entry.setCheckedOut( true );
                }
                return seriesView; // Return checked out Series View
            }
        }
        return null; // SeriesView not found or found under another DatasetHandle
    }

    /**
     * Indicate if the {@link FilmBox Series View} given is checked in or out in the History.
     * @param seriesView the series view to validate for a check out state
     * @return true if the Series View is checked out. 
     */
    public boolean isCheckedOut( final FilmBox seriesView ) {
        if( seriesView == null ) {
            throw new NullPointerException( "SeriesViewHistory: series view can not be null." );
        }

        // Find out if there's anything in the History under that DatasetHandle
        final List entries = (List) historyByKey.get( seriesView.getSeries().createSeriesHandle() );
        if( entries == null ) {
            // A view absent from the history is reported as checked in (false).
            return false; // Not in history, return checked in
        }

        // Find out by identity if the Series View is in a checked out state in the History
        for( Iterator itr = entries.iterator(); itr.hasNext(); ) {
            final SeriesViewEntry entry = (SeriesViewEntry) itr.next();
            if( entry.getSeriesView() == seriesView ) {
                return entry.isCheckedOut(); // Return checked in / out flag
            }
        }
        return false; // Not in history, return checked in
    }

    /**
     * Get all {@link FilmBox Series Views} in the History.
     * @return the (possibly empty) list of the Series Views
     */
    public List getAllSeriesViews() {
        // Views under one key keep their order, but the order across keys follows HashMap
        // iteration.
        final List all = new ArrayList();
        for( Iterator itr = historyByKey.values().iterator(); itr.hasNext(); ) {
            final List entries = (List) itr.next();
            for( Iterator itr2 = entries.iterator(); itr2.hasNext(); ) {
                all.add( ( (SeriesViewEntry) itr2.next() ).getSeriesView() );
            }
        }
        return all;
    }

    /**
     * Clears all entries from history. 
     */
    public void clear() {
        // Disposes every view, including checked-out ones still in use by callers.
        for( Iterator itr = historyByKey.values().iterator(); itr.hasNext(); ) {
            final List entries = (List) itr.next();
            for( Iterator itr2 = entries.iterator(); itr2.hasNext(); ) {
                final SeriesViewEntry entry = (SeriesViewEntry) itr2.next();
                entry.getSeriesView().dispose();
            }
        }
        historyByKey.clear();
    }

    /**
     * Helper class providing a data structure for all history series view entries.
     */
    private static class SeriesViewEntry {
        private final FilmBox seriesView;
        private boolean checkedOut = false;

        SeriesViewEntry( final FilmBox seriesView ) {
            this.seriesView = seriesView;
        }

        public boolean isCheckedOut() {
            return checkedOut;
        }

        public void setCheckedOut( boolean checkedOut ) {
            this.checkedOut = checkedOut;
        }

        public FilmBox getSeriesView() {
            return seriesView;
        }

        /**
         * Equality is by instance, and the same instance always yields the same hash, so the two
         * stay consistent.
         */
        public int hashCode() {
            return seriesView.hashCode();
        }

        public boolean equals( Object o ) {
            if( this == o )
                return true;
            if( o == null )
                return false;
            if( getClass() != o.getClass() )
                return false;
            final SeriesViewEntry o1 = (SeriesViewEntry) o;
            return (seriesView == o1.seriesView);
        }
    }
}
