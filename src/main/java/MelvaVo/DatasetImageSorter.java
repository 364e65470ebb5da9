/*
 * Keeps the image grids of one series in two sorted lists at once, one ordered by the instance
 * comparator and one by the acquisition comparator. Both comparators order the grids by their
 * image ids using the series header. Each added grid is inserted into both lists by binary search,
 * and its instance number is recorded. Once two different SOP instance UIDs share an instance
 * number, reads switch to the acquisition list for good. All public methods synchronize on the
 * sorter.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.DatasetImageAquisitionComparator;
import com.syrobex.lib.imaging.series.DatasetImageComparator;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.ImageSorter;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.comparators.TransformingComparator;

public class DatasetImageSorter implements ImageSorter {
    private final SeriesHeader header;
    /**
     * This list and acquisitionSorted always hold the same grids, differing only in order.
     */
    private final List instanceSorted = new ArrayList();
    private final List acquisitionSorted = new ArrayList();
    private final Comparator acquisitionComparator;
    private final Comparator instanceComparator;
    /**
     * Maps each instance number seen so far to the SOP instance UID of the first grid that carried
     * it.
     */
    private final Map instanceNumbers = new HashMap();
    /**
     * Starts false and is only ever set to true, so once the order switches it never switches
     * back.
     */
    private volatile boolean useAcquisition = false;
    /**
     * Turns a grid into its image id, so that both comparators and getSortedImageIds work on ids
     * rather than on grids.
     */
    private static final Transformer gridToImageId = new Transformer() {
        @Override
        public Object transform(Object imageGrid) {
            return ((ImageGrid)imageGrid).getImageId();
        }
    };

    public DatasetImageSorter(SeriesHeader seriesHeader) {
        this.header = seriesHeader;
        this.instanceComparator = new TransformingComparator(gridToImageId, new DatasetImageComparator(this.header));
        this.acquisitionComparator = new TransformingComparator(gridToImageId, new DatasetImageAquisitionComparator(this.header));
    }

    @Override
    public synchronized void addImageGrid(ImageGrid imageGrid) {
        // The first grid goes into both lists without comparison; its instance number is still tracked.
        if (this.getNumberOfImages() == 0) {
            this.trackInstanceNumber(imageGrid);
            this.instanceSorted.add(imageGrid);
            this.acquisitionSorted.add(imageGrid);
        } else {
            this.trackInstanceNumber(imageGrid);
            this.insertSorted(this.instanceSorted, this.instanceComparator, imageGrid);
            this.insertSorted(this.acquisitionSorted, this.acquisitionComparator, imageGrid);
        }
    }

    @Override
    public synchronized List getSortedImageIds() {
        // The chosen list is copied before CollectionUtils.transform replaces grids with ids in
        // place, since the list returned by getImageGridListById is unmodifiable.
        ArrayList arrayList = new ArrayList(this.getImageGridListById());
        CollectionUtils.transform(arrayList, gridToImageId);
        return arrayList;
    }

    @Override
    public synchronized List getImageGridListById() {
        return Collections.unmodifiableList(this.useAcquisition ? this.acquisitionSorted : this.instanceSorted);
    }

    @Override
    public synchronized int getNumberOfImages() {
        // Both lists have the same size, so either one gives the count.
        return this.acquisitionSorted.size();
    }

    private int insertSorted(List sortedList, Comparator comparator, ImageGrid newValue) {
        // A non-negative index means an element compared equal to the new grid. An equal grid with
        // the same image id is rejected; otherwise the new grid goes in at that index, ahead of
        // the equal one.
        int index = Collections.binarySearch(sortedList, newValue, comparator);
        if (index >= 0) {
            if (((ImageGrid)sortedList.get(index)).getImageId().equals(newValue.getImageId())) {
                throw new IllegalArgumentException("Cannot insert duplicate ImageGrid");
            }
            sortedList.add(index, newValue);
            return index;
        }
        // A miss returns -(insertion point) - 1, so for example -3 gives insertion point 2.
        int insertionPoint = -index - 1;
        sortedList.add(insertionPoint, newValue);
        return insertionPoint;
    }

    // Switches to acquisition ordering once two images share an instance number
    private void trackInstanceNumber(ImageGrid imageGrid) {
        if (this.useAcquisition) {
            return;
        }
        // Both values come from the header for this grid's image id, with defaults when absent. A
        // missing instance number becomes 0, so two such grids with different UIDs also trigger
        // the switch.
        String sopInstanceUid = (String)this.header.getElementValue(imageGrid.getImageId(), 63, "");
        Integer instanceNumber = (Integer)this.header.getElementValue(imageGrid.getImageId(), 430, new Integer(0));
        String existingUid = (String)this.instanceNumbers.get(instanceNumber);
        // A repeat of the same UID under a known instance number changes nothing; only a different
        // UID does.
        if (existingUid == null) {
            this.instanceNumbers.put(instanceNumber, sopInstanceUid);
        } else if (!existingUid.equals(sopInstanceUid)) {
            if (!this.useAcquisition) {
                DebugManager.getDefault().printAlways("Found duplicate InstanceNumber: " + instanceNumber + " for SopInstanceUid: " + sopInstanceUid + ", use AquisitionNumber also in Image sorting.");
            }
            this.useAcquisition = true;
        }
    }
}
