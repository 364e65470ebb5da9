/*
 * Arranges image series into pages of grid rows for a viewer layout. A subclass supplies the
 * series collection, each series is wrapped as a dataset type, and splitIntoGroups turns the item
 * count into one column count per page. buildPages fills each page with countPerPage rows of that
 * many cells in item order, pads past the end with a default context, and gives each row a grid
 * shape from its cell count unless fixed dimensions are passed. layout and findMatches unpack a
 * layout step into rows per page and page index.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractGridLayout implements ViewResultProvider {
    public List layout(List srList, LayoutStepKey step, StudyMatchResult studyInfo, KvCollectionAccess criteriaList, SeriesInfo viewOptions) {
        // The step's count becomes the number of rows per page, and its position becomes the page
        // index stamped on every page produced.
        return layoutPages(srList, studyInfo, criteriaList, viewOptions, step.getCount(), step.getPosition());
    }

    public abstract Collection createCollection(List studies, StudyMatchResult studyInfo, KvCollectionAccess criteriaList, SeriesInfo viewOptions);

    public List layoutPages(List studies, StudyMatchResult studyInfo, KvCollectionAccess criteriaList, SeriesInfo viewOptions, int countPerPage, int pageIndex) {
        Collection seList = createCollection(studies, studyInfo, criteriaList, viewOptions);
        // No series means no pages at all, rather than one page of placeholders.
        if (seList.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        List<DatasetType> datasetTypes = wrapItems(seList);
        int itemCount = datasetTypes.size();
        List<Integer> colCounts  = splitIntoGroups(itemCount, countPerPage);
        return buildPages(datasetTypes, pageIndex, countPerPage, colCounts, null);
    }

    public static List buildPages(List datasetTypes, int pageIndex, int countPerPage, List colCounts, Grid pageDims) {
        List<RealizedStep> pages = new ArrayList<RealizedStep>();
        // Starts at -1 because it is incremented before each cell is filled, so the first cell
        // takes item 0. It is never reset between pages, so each page continues where the previous
        // one stopped.
        int index = -1;
        // There is one page per entry. For example, 10 items, 2 rows per page and colCounts [4, 1]
        // give a 2x4 page holding items 0-7 and a 2x1 page holding items 8-9.
        for (Integer numColsInt : (List<Integer>) colCounts) {
            int numCols = numColsInt;
            List<List<StudyContext>> pageRows = new ArrayList<>();
            Map<StudyContext, Integer> viewCountMap = new HashMap<>();
            for (int i = 0; i < countPerPage; i++) {
                List<StudyContext> row = new ArrayList<>();
                for (int j = 0; j < numCols; j++) {
                    index++;
                    // Cells beyond the last item get the shared default context, so every row
                    // keeps numCols cells.
                    if (index >= datasetTypes.size()) {
                        row.add(emptyPlaceholder());
                    }
                    else {
                        StudyContext criteria = ViewStates.create((DatasetType) datasetTypes.get(index),
                            PriorKeys.CURRENT, false, new Grid(1, 1));
                        row.add(criteria);
                        // Only real items enter the map, each once with a count of 1; placeholders
                        // are never counted.
                        viewCountMap.put(criteria, 1);
                    }
                }
                pageRows.add(row);
            }
            List<GridLayoutDescriptor> descriptors = buildRows(pageRows, pageDims);
            // Every page gets the same pageIndex passed in, not its own position in the list.
            pages.add(new RealizedStep(descriptors, Collections.EMPTY_SET, pageIndex, viewCountMap));
        }
        return pages;
    }

    private static List<GridLayoutDescriptor> buildRows(List<List<StudyContext>> pageRows, Grid gridDims) {
        List<GridLayoutDescriptor> rowDescs = new ArrayList<>();
        for (List<StudyContext> row : pageRows) {
            if (gridDims == null) {
                // With no fixed dimensions, each row's shape is derived from its own cell count,
                // with a fixed 10000 by 10000 dimension given as the available area.
                GridSize size = ScreenGridUtils.computeGridShape(row.size(), new Dimension(10000, 10000));
                rowDescs.add(new GridLayoutDescriptor(size, row));
            }
            else {
                rowDescs.add(new GridLayoutDescriptor(gridDims, row));
            }
        }
        return rowDescs;
    }

    public static List<Integer> splitIntoGroups(int itemCount, int countPerPage) {
        List<Integer> groups = new ArrayList<>();
        int remaining = itemCount;
        // Each group consumes countPerPage rows of its column count. remaining can go negative on
        // the last pass, which ends the loop and leaves the shortfall to placeholders. For
        // example, 3 items at 4 rows per page give one group of 1 column: 4 cells, one of them a
        // placeholder.
        while (remaining > 0) {
            int nextGroup = pickColumnCount(remaining, countPerPage);
            groups.add(nextGroup);
            remaining = remaining - (countPerPage * nextGroup);
        }
        return groups;
    }

    private static int pickColumnCount(int itemCount, int countPerPage) {
        if (itemCount == 1) {
            return 1;
        }
        // Odd counts are rounded up to even before dividing, then the per-row share is snapped
        // down to 6, 4, 2 or 1. For example, 7 items over 1 row gives 8, so 6 columns; 10 items
        // over 2 rows gives 5, so 4 columns.
        int alignedCount = itemCount % 2 == 0 ? itemCount : itemCount + 1;
        int perGroup = alignedCount / countPerPage;
        if (perGroup >= 6) {
            return 6;
        }
        if (perGroup >= 4) {
            return 4;
        }
        if (perGroup >= 2) {
            return 2;
        }
        return 1;
    }

    private static StudyContext emptyPlaceholder() {
        return StudyContext.DEFAULT;
    }

    public static List wrapItems(Collection collection) {
        List<SeriesDatasetType> result = new ArrayList<>();
        // Every element must be an ImageSeries; anything else fails the cast with
        // ClassCastException.
        for (ImageSeries item : (Collection<ImageSeries>) collection) {
            result.add(new SeriesDatasetType(item));
        }
        return result;
    }

    @Override
    public List findMatches(List studies, IntPoint protocol, StudyMatchResult studyInfo, KvCollectionAccess criteriaList, SeriesInfo viewOptions)
    {
        // protocol must be a LayoutStepKey. Any other IntPoint throws ClassCastException.
        return layout(studies, (LayoutStepKey) protocol, studyInfo, criteriaList, viewOptions);
    }
}
