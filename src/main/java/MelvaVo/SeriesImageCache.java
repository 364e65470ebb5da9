/*
 * Keeps one CachingImageBuffer per image id of a series and passes storage work to an
 * AbstractVolumeCache created for the series and directory lock. The constructor creates the cache
 * and registers a memory tracker with the shared memory monitor. It then fills the entry map and
 * hands the buffers to the cache in groups, one group per instance UID, so all entries of one
 * instance are stored together. Most handler calls pass straight to the cache; a frame check that
 * misses also runs updateFrame. refresh unregisters the tracker and releases every buffer.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one CachingImageBuffer for each image id of the series, backed by a volume cache. Access to
 * entries is synchronized on this object.
 */
public class SeriesImageCache extends VolumeImageManager implements ImageLoadHandler {

    private final AbstractVolumeCache cache;
    private final Map entries = new HashMap();
    /**
     * A single tracker is shared by every entry and stays registered with the memory monitor until
     * refresh.
     */
    private final TimeSource listener;

    public SeriesImageCache(DirectoryLock lock, ImageSeries series) {
        super(series);
        this.cache = AbstractVolumeCache.createCache(lock, series, createProgressCallback());
        this.listener = ImageBufferCache.createZeroSizeTracker();
        ImageCacheMemoryMonitor.getInstance().addListener(listener);
        // loadEntries must run first, because groupBySopInstance reads the map it fills.
        loadEntries();
        groupBySopInstance();
    }

    private ProgressCallback createProgressCallback() {
        return new ProgressCallback() {
            @Override
            public void onProgress() {
                // On progress, memory is trimmed only when the scale factor is exactly 1.
                if (getScaleFactor() == 1) {
                    ImageCacheMemoryMonitor.getInstance().trimMemory();
                }
            }
        };
    }

    private synchronized void loadEntries() {
        for (ImageId imageId : (List<ImageId>) getSeries().getImageIds()) {
            entries.put(imageId, createEntry(imageId));
        }
    }

    public CachingImageBuffer createEntry(ImageId imageId) {
        return new CachingImageBuffer(this, listener, imageId);
    }

    private void groupBySopInstance() {
        Map groupedBySopUid = new HashMap();

        // Iterating a snapshot means this object's lock is not held while headers are read and
        // buffers are stored.
        for (CachedImage image : (List<CachedImage>) snapshotEntries()) {
            ImageId imageId = image.getImageId();
            String imageSopInstanceUid = getSeries().getSeriesHeader().getImageSopInstanceUid(imageId);
            List seriesCacheEntries = (List) groupedBySopUid.get(imageSopInstanceUid);
            if (seriesCacheEntries == null) {
                // The frame count only sets the starting capacity of the list; Math.max keeps that
                // capacity at least 1 when the header reports 0 frames.
                int frames = Math.max(1, SeriesHeaderUtils.getNumberOfFrames(getSeries().getSeriesHeader(), imageId));
                seriesCacheEntries = new ArrayList(frames);
                groupedBySopUid.put(imageSopInstanceUid, seriesCacheEntries);
            }
            seriesCacheEntries.add(image);
        }

        for (String sopInstanceUid : (Set<String>) groupedBySopUid.keySet()) {
            List group = (List) groupedBySopUid.get(sopInstanceUid);
            // storeBuffers is called once per instance UID. The order of the groups follows the
            // HashMap and is unspecified; within a group, entries keep snapshot order.
            cache.storeBuffers(group);
        }
    }

    private synchronized List snapshotEntries() {
        return new ArrayList(entries.values());
    }

    @Override
    public synchronized CachedImage getImageOf(ImageId imageId) {
        return (CachedImage) entries.get(imageId);
    }

    @Override
    public void refresh() {
        ImageCacheMemoryMonitor.getInstance().removeListener(listener);

        // The snapshot lets release run without holding this object's lock, and the null check
        // skips any null map values.
        for (CachedImage im : (List<CachedImage>) snapshotEntries()) {
            if (im != null) {
                im.release();
            }
        }
    }

    public void flush() {
        cache.attachWriteContext(snapshotEntries());
    }

    @Override
    public void addSeries(CachedImage image) {
        // When the cache is not open, the add is skipped with no error and updateFrame does not
        // run.
        if (!cache.isOpen()) {
            return;
        }

        cache.addSeries(image);
        updateFrame(image);
    }

    private void updateFrame(CachedImage image) {
        if (!CachedImage.hasReachedTarget(image, getScaleFactor())) {
            setScaleFactor(getScaleFactor());
        }
    }

    @Override
    public boolean containsSeries(CachedImage image) {
        return cache.containsSeries(image);
    }

    @Override
    public boolean loadFrame(CachingImageBuffer cachedImage, ByteBuffer buffer, int buffIndex) {
        return cache.loadFrame(cachedImage, buffer, buffIndex);
    }

    @Override
    public boolean isFrameLoaded(CachingImageBuffer frame) {
        // On a miss, updateFrame runs before false is returned.
        boolean result = cache.isFrameLoaded(frame);
        if (!result) {
            updateFrame(frame);
        }
        return result;
    }

    public void clear() {
        for (CachedImage im : (List<CachedImage>) snapshotEntries()) {
            if (im != null) {
                // removeSeries needs the image locked, as dispose does.
                im.writeLock().lock();
                try {
                    cache.removeSeries(im);
                } finally {
                    im.writeLock().unlock();
                }
            }
        }
    }

    @Override
    public void removeSeries(CachedImage image) {
        cache.removeSeries(image);
    }

    @Override
    public void updateSeries(CachedImage image) {
        cache.updateSeries(image);
    }

    @Override
    public PixelFileMetricsTracker getFrameCache() {
        return cache.getFrameCache();
    }

    public ImageRecord getImageRecord(ImageId imageId) {
        // getImageOf returns null for an id that is not in the map, and that null is what getEntry
        // then receives.
        return cache.getEntry(getImageOf(imageId));
    }
}
