/*
 * Splits the images of one series into numbered datasets by comparing each image's
 * SeriesToDatasetElement, through an ElementMatcher, with the element of the first image placed in
 * each dataset. The constructor sorts a copy of the series' image ids with DatasetImageComparator
 * and adds them in that order, so dataset numbering follows that sort. Three structures stay
 * aligned: mDatasetElements[i] is the representative of mDatasetImageIdLists[i], and the map
 * records each id's dataset index. Public methods synchronize on the instance, while the locked
 * variant reports every header image as a single dataset.
 */
package com.syrobex.lib.imaging.series;

import com.syrobex.lib.imaging.ImageId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SeriesToDatasetMap {
    private final SeriesHeader mSeriesHeader;
    private final ElementMatcher mElementMatcher;
    private final List mDatasetImageIdLists = new ArrayList();
    private final Map mImageIdToDatasetIndexMap = new HashMap();
    /**
     * Holds the representative element of each dataset, taken from the image that created it; its
     * indexes line up with mDatasetImageIdLists.
     */
    private final List mDatasetElements = new ArrayList();
    private final boolean mOrderSeriesChronologically;

    public SeriesToDatasetMap(SeriesHeader seriesHeader, ElementMatcher elementMatcher) {

        mSeriesHeader = seriesHeader;
        mElementMatcher = elementMatcher;

        List imageIds = new ArrayList(mSeriesHeader.getImageIds());
        Collections.sort(imageIds, new DatasetImageComparator(mSeriesHeader));

        // Chronological mode requires both a multiframe image in the series and the matcher's
        // consent; otherwise an image may join any earlier matching dataset.
        mOrderSeriesChronologically = hasMultiframe(mSeriesHeader) && elementMatcher.orderSeriesChronologically();

        for (Iterator iter = imageIds.iterator(); iter.hasNext();) {
            addImage((ImageId) iter.next());
        }
    }

    /**
     * Used only by the locked variant, which overrides each public method that would otherwise
     * touch these null fields.
     */
    private SeriesToDatasetMap() {
        mSeriesHeader = null;
        mElementMatcher = null;
        mOrderSeriesChronologically = false;
    }

    public synchronized int getNumberOfDatasets() {
        return mDatasetImageIdLists.size();
    }

    /**
     * An empty map returns 0 for any index; otherwise an out-of-range index throws from List.get.
     */
    public synchronized int getNumberOfDatasetImages(int datasetIndex) {
        if (mDatasetImageIdLists.isEmpty()) {
            return 0;
        }
        List imageIds = (List) mDatasetImageIdLists.get(datasetIndex);
        return imageIds.size();
    }

    /**
     * Returns a copy, so callers may change it without affecting the map; the empty case returns
     * the shared immutable empty list.
     */
    public synchronized List getImageIdList(int datasetIndex) {
        if (mDatasetImageIdLists.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        List imageIdList = (List) mDatasetImageIdLists.get(datasetIndex);
        return new ArrayList(imageIdList);
    }

    /**
     * Returns the first image; a dataset emptied by removeImage makes get(0) throw.
     */
    public synchronized ImageId getAnyImageId(int datasetIndex) {
        List imageIdList = (List) mDatasetImageIdLists.get(datasetIndex);

        return (ImageId) imageIdList.get(0);
    }

    private boolean containsImageId(ImageId imageId) {
        return mImageIdToDatasetIndexMap.containsKey(imageId);
    }

    public synchronized int mapImageIdToDatasetIndex(ImageId imageId) {
        Integer datasetInteger = (Integer) mImageIdToDatasetIndexMap.get(imageId);
        if (datasetInteger == null) {
            throw new IllegalArgumentException("Image " + imageId + " is not associated with a Dataset");
        }

        return datasetInteger.intValue();
    }

    /**
     * Ids already mapped are ignored, so adding the same image again does nothing. A new dataset
     * is created only when no dataset matches, and this image's element then becomes its
     * representative.
     */
    public synchronized void addImage(ImageId imageId) {
        if (containsImageId(imageId)) {
            return;
        }

        SeriesToDatasetElement element = new SeriesToDatasetElement(mSeriesHeader, imageId);

        int index = getDataSetIndex(element);
        if (index >= 0) {
            addNewImageToDataset(index, imageId);
            return;
        }

        // Appending the element first makes the new index equal the current list count, which
        // addNewImageToDataset needs in order to create the list.
        mDatasetElements.add(element);
        index = mDatasetElements.size() - 1;
        addNewImageToDataset(index, imageId);
    }

    private int getDataSetIndex(SeriesToDatasetElement element) {
        if (mOrderSeriesChronologically) {
            return getLastMatchingDatasetIndex(element);
        }

        return getMatchingDatasetIndex(element);
    }

    /**
     * The first match wins when several datasets match.
     */
    private int getMatchingDatasetIndex(SeriesToDatasetElement element) {
        for (int i = 0; i < mDatasetElements.size(); ++i) {
            SeriesToDatasetElement matchingElement = (SeriesToDatasetElement) mDatasetElements.get(i);
            if (mElementMatcher.matches(matchingElement, element)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Only the most recent dataset is compared. A run of kinds A, B, A therefore yields three
     * datasets, where the first-match search would give two.
     */
    private int getLastMatchingDatasetIndex(SeriesToDatasetElement element) {
        int lastIndex = mDatasetElements.size() - 1;
        if (lastIndex >= 0) {
            SeriesToDatasetElement matchingElement = (SeriesToDatasetElement) mDatasetElements.get(lastIndex);
            if (mElementMatcher.matches(matchingElement, element)) {
                return lastIndex;
            }
        }

        return -1;
    }

    /**
     * A missing frame count is treated as a single frame.
     */
    private static boolean hasMultiframe(SeriesHeader seriesHeader) {
        for (int i = 0; i < seriesHeader.getNumberOfImages(); ++i) {
            boolean multiframe = false;

            try {
                multiframe = seriesHeader.getImageNumberOfFrames(i) > 1;
            } catch (SeriesHeaderMissingValueException e) { }

            if (multiframe) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the id from every dataset list but keeps the datasets, their representatives and the
     * id-to-index entries, so dataset numbers stay stable and an emptied dataset still counts.
     */
    public synchronized void removeImage(ImageId deleteCandidate) {
        Iterator listIterator = mDatasetImageIdLists.iterator();
        while (listIterator.hasNext()) {
            List datasetList = (List) listIterator.next();
            datasetList.remove(deleteCandidate);
        }
    }

    private void addNewImageToDataset(int index, ImageId imageId) {
        // The index is either an existing dataset or exactly the next one, which gets a fresh list
        // here.
        if (mDatasetImageIdLists.size() == index) {
            mDatasetImageIdLists.add(new ArrayList());
        }

        List imageIds = (List) mDatasetImageIdLists.get(index);
        imageIds.add(imageId);

        mImageIdToDatasetIndexMap.put(imageId, index);
    }

    /**
     * Builds everything from the header in its own order, with no sorting or matching: one dataset
     * holds all images, the set argument is ignored, and every id maps to 0 even if it is not in
     * the header. Adding or removing images throws, and these overrides are not synchronized.
     */
    public static SeriesToDatasetMap createHeaderLockedSeriesToDatasetMap(final SeriesHeader seriesHeader) {
        return new SeriesToDatasetMap() {
            public void addImage(ImageId id) {
                throw new UnsupportedOperationException("Cannot add an image to a locked SeriesToDatasetMap");
            }

            public void removeImage(ImageId deleteCandidate) {
                throw new UnsupportedOperationException("Cannot remove an image from a locked SeriesToDatasetMap");
            }

            public int getNumberOfDatasets() {
                return 1;
            }

            public int getNumberOfDatasetImages(int set) {
                return seriesHeader.getNumberOfImages();
            }

            public List getImageIdList(int set) {
                int imageCount = getNumberOfDatasetImages(set);
                List imageIds = new ArrayList(imageCount);
                for (int i = 0; i < imageCount; ++i) {
                    imageIds.add(seriesHeader.getImageId(i));
                }

                return imageIds;
            }

            public ImageId getAnyImageId(int set) {
                return seriesHeader.getImageId(0);
            }

            public int mapImageIdToDatasetIndex(ImageId imageId) {
                return 0;
            }
        };
    }

}
