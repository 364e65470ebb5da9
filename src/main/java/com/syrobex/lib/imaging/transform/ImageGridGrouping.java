/*
 * Splits an ordered list of image grids into runs whose grids share size and pixel vectors and
 * whose origins advance by a constant step, and keeps each run as a list of image ids. The
 * constructor does all the work: findGroups walks the grids once, growing a run while an
 * ImageGridMatcher accepts the next grid and closing it otherwise. checkAndAddImageList keeps a
 * closed run only if it is long enough, not coplanar and verified as uniform. The query methods
 * read the stored runs and return copies or an empty list.
 */
package com.syrobex.lib.imaging.transform;

import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public class ImageGridGrouping {

    /**
     * Used with CollectionUtils.transform, which replaces each grid in the list with its image id
     * in place.
     */
    public static final Transformer TRANSFORM_IMAGE_GRID_TO_IMAGE_ID = new Transformer() {
        public Object transform(Object input) {
            return ((ImageGrid) input).getImageId();
        }
    };

    /**
     * Holds one list of ImageId per accepted run, in input order, and is written only during
     * construction.
     */
    private final List mImageLists = Lists.newArrayList();
    private final int mMinimumImagesPerGroup;

    public static ImageGridGrouping createImageGridGrouping(List imageGrids, int minimumImagesPerGroup) {
        return new ImageGridGrouping(imageGrids, minimumImagesPerGroup);
    }

    /**
     * Splits a list of grids into a list of list of image ids with uniform spacing.
     *
     * @param imageGrids           the original list of the grids in the original order.
     * @param minimumImagesPerGroup  the minimum number of grids required in a uniformly spaced group for us to consider it a group.
     */
    private ImageGridGrouping(List imageGrids, int minimumImagesPerGroup) {
        mMinimumImagesPerGroup = minimumImagesPerGroup;
        findGroups(imageGrids);
    }

    private void findGroups(final List imageGrids) {
        int groupStartIndex = 0;
        // Reading index 0 requires at least one grid, and the first run starts there.
        ImageGrid groupStartGrid = (ImageGrid) imageGrids.get(groupStartIndex);
        List grid_group = Lists.newArrayList();
        grid_group.add(groupStartGrid);
        // A one-grid matcher has no step vector, so the second grid is accepted on size and pixel
        // vectors alone, whatever its position.
        ImageGridMatcher imageGridMatcher = new ImageGridMatcher(groupStartGrid, groupStartIndex);
        for (int i = 1; i < imageGrids.size(); i++) {
            ImageGrid currentGrid = (ImageGrid) imageGrids.get(i);
            // The offset i - groupStartIndex is the grid's distance from the run start, so its
            // expected origin is the start origin plus that many steps.
            if (!imageGridMatcher.match(currentGrid, i - groupStartIndex)) {
                checkAndAddImageList(imageGridMatcher, grid_group);
                groupStartIndex = i;
                groupStartGrid = currentGrid;
                imageGridMatcher = new ImageGridMatcher(groupStartGrid, groupStartIndex);
                grid_group = Lists.newArrayList();
            } else {
                // Rebuilding from the run start and the latest match re-estimates the step as the
                // average spacing so far; for example, origins at z 0 and z 5 with an offset of 2
                // give a step of 2.5.
                imageGridMatcher = new ImageGridMatcher(groupStartGrid, currentGrid, groupStartIndex, i);
            }
            // Runs in both branches, so a rejected grid becomes the first member of the new run.
            grid_group.add(currentGrid);
        }
        // Closes the final run, which the loop never closes itself.
        checkAndAddImageList(imageGridMatcher, grid_group);
    }

    private void checkAndAddImageList(ImageGridMatcher imageGridMatcher,
                                      List grid_group) {
        ImageGrid lastGrid = (ImageGrid) grid_group.get(grid_group.size() - 1);
        // A run whose last grid's plane passes through the first grid's origin is dropped, since
        // it has no depth.
        if (grid_group.size() >= mMinimumImagesPerGroup && !imageGridMatcher.isGridOriginOnBasePlane(lastGrid)) {
            // Re-checks every member against the final step, because earlier members were accepted
            // against rougher estimates of it.
            if (ImageGridGrouping.verify(grid_group, imageGridMatcher)) {
                ArrayList imageIdList = new ArrayList(grid_group);
                CollectionUtils.transform(imageIdList, TRANSFORM_IMAGE_GRID_TO_IMAGE_ID);
                mImageLists.add(imageIdList);
            } else {
                DebugManager.getDefault().printWarning("Unable to verify list of image grids in a image group splitter, removing from list of groups");
            }
        }
    }

    private static boolean verify(List imageGrids, ImageGridMatcher matcher) {
        return ImageGridMatcher.SpatialRelationship.UNIFORM == matcher.determineSpatialRelationship(imageGrids);
    }

    public int getNumberOfGroups() {
        return mImageLists.size();
    }

    public List getGroup(int splitIndex) {
        return Lists.newArrayList((List) mImageLists.get(splitIndex));
    }

    public List getLargestGroup() {
        // The strict comparison keeps the first of several equally long groups; with no groups, an
        // empty list is returned.
        List largestList = Collections.EMPTY_LIST;
        for (Iterator iter = mImageLists.iterator(); iter.hasNext();) {
            List nextList = (List)iter.next();
            if (nextList.size() > largestList.size()) {
                largestList = nextList;
            }
        }
        return Lists.newArrayList(largestList);
    }

    public List getGroupContaining(ImageId imageId) {
        for (Iterator iter = mImageLists.iterator(); iter.hasNext();) {
            List nextList = (List)iter.next();
            if (nextList.contains(imageId)) {
                return Lists.newArrayList(nextList);
            }
        }
        // Returns the shared immutable empty list when no group holds the id.
        return Collections.EMPTY_LIST;
    }
}
