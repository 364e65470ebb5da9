/*
 * Collects view results for a composite layout by running each of its steps against one grid. The
 * grid is copied once at construction and passed to every step run. Results are concatenated in
 * step order and then wrapped by CollectionUtilities.finalList.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import Viewer.Layout.Grid;

import java.util.ArrayList;
import java.util.List;

public class GridSearchStrategy
    implements ViewResultProvider
{
    public GridSearchStrategy(Grid grid)
    {
        this.grid = grid.copy();
    }

    public List findMatches(List filterResults, CompositeStepProtocol layout, StudyMatchResult studyResult, KvCollectionAccess collection, SeriesInfo viewOptions)
    {
        List results = new ArrayList();
        for(IntPoint step : (List<IntPoint>)layout.getSteps())
            results.addAll(ProtocolStepRunner.runStep(filterResults, step, studyResult, collection, viewOptions, grid));

        return CollectionUtilities.finalList(results);
    }

    @Override
    public List findMatches(List filterResults, IntPoint step, StudyMatchResult studyResult, KvCollectionAccess collection, SeriesInfo viewOptions)
    {
        // The cast throws ClassCastException when the step is not a CompositeStepProtocol.
        return findMatches(filterResults, (CompositeStepProtocol)step, studyResult, collection, viewOptions);
    }

    private final Grid grid;
}
