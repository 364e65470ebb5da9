/*
 * Lays out the series that no other protocol step shows. It runs every step except catch-all ones,
 * gathers the series they match, and subtracts those from the current study's images. layoutPages
 * then splits what is left into pages sized by the grid's leaf-cell count and hands them to
 * buildPages. Reslice series are filtered out both from the study images and from the leftovers.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import Viewer.Layout.Grid;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.viewer.layout.protocol.DynamicStepId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class CatchAllStepRealizer extends AbstractGridLayout
{
    private final Grid grid;

    public CatchAllStepRealizer(Grid grid) {
        // Stores the result of grid.copy(), not the passed grid itself.
        this.grid = grid.copy();
    }

    @Override
    public Collection createCollection(List layouts, StudyMatchResult matchResult,
            KvCollectionAccess kvService, SeriesInfo options)
    {
        SessionStudy manager =  StudyComparisonUtil.requireCurrentStudy(matchResult);
        // Only the current study's images are candidates, and reslice series are filtered out
        // before the subtraction.
        List<ImageSeries> images = removeIgnored(MammographyViews.imagesOf(manager));
        Set<ImageSeries> used = findMatchingDatasets(layouts, matchResult,
                                                     kvService, options, grid);
        // The result is the study images minus every series another step matched; for example, 10
        // images of which 7 were matched leave 3.
        return CollectionUtilities.removeAll(images, used);
    }

    @Override
    public List layoutPages(List layouts, StudyMatchResult matchResult,
                            KvCollectionAccess kvService, SeriesInfo options, int w, int h)
    {
        long start = System.currentTimeMillis();
        Collection matchingDatasets = createCollection(layouts, matchResult, kvService, options);
        DebugUtilities.printDebug("CatchAllStepRealizer  takes "
                + (System.currentTimeMillis()-start)
                + " ms to get datasets to be displayed");

        // With nothing left over, an empty immutable list is returned and no pages are built.
        if(matchingDatasets.isEmpty()) {
            return ImmutableList.of();
        }

        // The cast relies on createCollection having returned a List; reslice series are filtered
        // out and the order of the rest is kept.
        List<ImageSeries> sortedDatasets = removeIgnored((List)matchingDatasets);
        int size = grid.countLeafCells();
        // One entry per page, each equal to the grid's leaf-cell count.
        List sizes = buildSizes(sortedDatasets.size(), size);

        return buildPages(sortedDatasets, h, 1, sizes, grid);
    }

    private static List buildSizes(int numberOfSeries, int gridSize)
    {
        List panelSizes = Lists.newArrayList();
        // Adds one page size per full or partial grid: 7 series with a 4-cell grid loop at i=7 and
        // i=3, giving [4, 4]. Zero series give an empty list.
        for(int i=numberOfSeries; i>0; i-=gridSize) {
            panelSizes.add(gridSize);
        }
        return panelSizes;
    }

    private static Set findMatchingDatasets(List layouts, StudyMatchResult matchResult,
                                            KvCollectionAccess kvService, SeriesInfo options, Grid grid)
    {
        // Catch-all steps are excluded, so only the other steps decide which series count as used.
        List<RealizedStep> steps =
            ProtocolStepRunner.runAllSteps(removeCatchAll(layouts), matchResult,
                                           kvService, options, grid);

        Set<ImageSeries> allMatching = Sets.newHashSet();
        for(RealizedStep step: steps) {
            Log.trace("----Finding matching datasets for " + step);
            Multimap<Integer, ImageSeries> matchingMap =
                (Multimap<Integer, ImageSeries>)step.match(matchResult, kvService, options);
            // Only the multimap's values matter: the integer keys are dropped, and a series
            // matched by several steps is counted once in the set.
            allMatching.addAll(matchingMap.values());
        }
        return allMatching;
    }

    private static List removeCatchAll(List items)
    {
        List result = new ArrayList();
        for (Object object : items) {
            // Every item is cast to IntPoint, so an entry of any other type throws
            // ClassCastException. Only LayoutStepKey entries with the CATCH_ALL id are skipped.
            IntPoint layout = (IntPoint)object;
            if(layout instanceof LayoutStepKey
                    && DynamicStepId.CATCH_ALL == ((LayoutStepKey)layout).getStepId()) {
                // don't add it to the result list
                continue;
            }
            result.add(layout);
        }
        return result;
    }

    public static List removeIgnored(List imageSeries)
    {
        List result = Lists.newArrayList();
        for (Object object : imageSeries) {
            ImageSeries series = (ImageSeries)object;
            // Series for which MprUtils.isReslice is true are left out; the order of the rest is
            // kept.
            if (MprUtils.isReslice(series)) {
                continue;
            }
            result.add(series);
        }
        return result;
    }
}
