/*
 * Collects the compressed size of each frame of a series' JPEG streaming images into an immutable
 * list. The list goes into the series reader's annotation state, or waits in a concurrent map when
 * no reader exists yet. applyCachedSizes later moves waiting lists into a reader's annotation
 * state once that series is available.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.j2cprotocol.ImageFormat;
import com.syrobex.lib.waveletclient.IncomingStreamingImage;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompressedSizeCache {
    private final Map sizeCache;
    private final TransferQueue series;
    private final StreamingImageLookup imageLookup;

    public CompressedSizeCache(final TransferQueue series, final StreamingImageLookup imageLookup) {
        sizeCache = Maps.newConcurrentMap();
        this.series = series;
        this.imageLookup = imageLookup;
    }

    /**
     * Each image's frame number is its slot in the array, so frame numbers have to lie between
     * zero and the image count minus one.
     */
    public void cacheFrameSizes(final String seriesKey) {
        final SeriesHeader header = this.series.getSeriesHeader();
        final Set imageIds = header.findImageIds(seriesKey);
        final Long[] jpegFrameSizes = new Long[imageIds.size()];

        for (final ImageId imageId : (Set<ImageId>)imageIds) {
            final int frameNumber = header.getImageFrameNumberNoThrow(imageId);
            final IncomingStreamingImage image = this.imageLookup.getImage(imageId);
            // A single missing or non-JPEG image abandons the whole series, and nothing is stored
            // for it.
            if (image == null || image.getImageFormat() != ImageFormat.JPEG) {
                return;
            }
            jpegFrameSizes[frameNumber] = image.getImageCompressedSize();
        }

        final ImmutableList<Long> sizes = ImmutableList.copyOf(jpegFrameSizes);
        final int datasetIndex = this.series.getDatasetIndexByUid(seriesKey);
        final ImageSeries imageSeries = this.series.getReader(datasetIndex);
        if (imageSeries != null) {
            imageSeries.getAnnotationState().putList(seriesKey, sizes);
        } else {
            // No reader yet for this dataset, so the list waits here under its series key until
            // applyCachedSizes finds it.
            this.sizeCache.put(seriesKey, sizes);
        }
    }

    public void applyCachedSizes(final ImageSeries imageSeries) {
        final List imageIds = imageSeries.getImageIds();
        final ListCache listStore = imageSeries.getAnnotationState();
        for (final ImageId imageId : (List<ImageId>)imageIds) {
            final String key = imageSeries.getSeriesHeader().getImageSopInstanceUid(imageId);
            // A list already in the store wins. A waiting list is moved and then removed from the
            // map, so it is applied at most once.
            if (!listStore.hasList(key) && this.sizeCache.containsKey(key)) {
                final ImmutableList<Long> sizes = (ImmutableList<Long>)this.sizeCache.get(key);
                listStore.putList(key, sizes);
                this.sizeCache.remove(key);
            }
        }
    }
}
