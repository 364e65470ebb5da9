/*
 * Single-image series whose only reader is a KeyImageSeries sharing one ScaleFactorController.
 * Progress get and set, and image prefetch, are delegated to that controller together with reader
 * 0, under the object's lock. Dataset loading, reload, release and unload requests do nothing
 * here. The series reports false for completion and for partial-load support.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.imaging.ImageId;

import java.util.Set;

public class SingleFrameSeries extends SingleSeriesReader {
    /**
     * One controller per series; it is passed to the reader and used by the progress methods.
     */
    private ScaleFactorController valueStore = new ScaleFactorController();

    public SingleFrameSeries(SeriesRef ref) {
        super(ref, null, false);
    }

    @Override
    public ImageSeries createReader(DirectoryLock unpackedSeries, int imageIndex) {
        // Only index 0 exists; any other index throws before a reader is made.
        if (imageIndex != 0) throw new ArrayIndexOutOfBoundsException(imageIndex);
        KeyImageSeries reader = new KeyImageSeries(this, valueStore);
        // Registers the reader so getReader(0) finds it. Calling the progress methods before this
        // passes whatever getReader(0) returns at that point.
        putReader(reader);
        return reader;
    }

    public SeriesRef getSeries() {
        return (SeriesRef) getSeriesHeader();
    }

    @Override
    public synchronized void prefetchImage(ImageId imageID) {
        // Synchronized like the progress methods, so resets and scale updates on reader 0 do not
        // interleave.
        valueStore.resetImage(imageID, getReader(0));
    }

    @Override
    public synchronized void setLoadProgress(double value) {
        valueStore.applyScale(value, getReader(0));
    }

    @Override
    public synchronized double getLoadProgress() {
        return valueStore.computeScale(getReader(0));
    }

    @Override
    public boolean loadDataset(Object reference, Set imageIDs, SeriesPriorityState priorityState, boolean loadAll) {
        // Returns false without loading anything, whatever the IDs or priority.
        return false;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public boolean supportsPartialLoad() {
        return false;
    }

    @Override
    public void reload() {
    }

    @Override
    public void release() {
    }

    @Override
    public void unloadImage(ImageId id) {
    }
}
