package MelvaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout history of a viewer: each snapshot keeps the state of every film box of its viewing
 * area, and restore goes back to a kept snapshot.
 */
public class LayoutHistory
{
    private final ToolContext context;
    private final List<List<MonitorSeriesState>> snapshots = new ArrayList<List<MonitorSeriesState>>();
    /**
     * Ranges from 0 to snapshots.size(); equal to size right after a snapshot.
     */
    private int index = 0;

    public LayoutHistory(ToolContext context)
    {
        this.context = context;
    }

    /** Keeps the current film box states; snapshots after the current step are dropped. */
    public void snapshot()
    {
        List<MonitorSeriesState> states = new ArrayList<MonitorSeriesState>();
        for (Object view : context.getImageLayout().getSeriesViews())
        {
            FilmBox filmBox = (FilmBox) view;
            // An empty film box has no state to keep.
            if (filmBox.getSeries() != null && filmBox.getSelectedIndex() >= 0 && filmBox.getViewCount() > 0)
            {
                states.add(new MonitorSeriesState(filmBox));
            }
        }
        // Drops the redo entries. With 3 snapshots and index 1, entries 1 and 2 go, the new one is
        // added and index becomes 2.
        snapshots.subList(index, snapshots.size()).clear();
        snapshots.add(states);
        index = snapshots.size();
    }

    /** The current step: the number of snapshots before it. */
    public int getIndex()
    {
        return index;
    }

    /** Goes to step + offset, applying the film box states kept there; the current step has none. */
    public void restore(int step, int offset)
    {
        // Clamped to 0..size: step 2 with offset -5 gives 0; anything past the end gives size, the
        // current step, where nothing is applied.
        int target = Math.max(0, Math.min(step + offset, snapshots.size()));
        if (target < snapshots.size())
        {
            for (MonitorSeriesState state : snapshots.get(target))
            {
                // A new applier for each state, aimed at the monitor index that state recorded.
                new ViewStateApplier(context.getImageLayout(), state.getMonitorIndex(), state).accept(state);
            }
        }
        index = target;
    }
}
