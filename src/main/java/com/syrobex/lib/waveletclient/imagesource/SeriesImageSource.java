package com.syrobex.lib.waveletclient.imagesource;

import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

/**
 * Contract for a source of one series' images: it is initialized with a compression-ratio
 * strategy, exposes the series header, accepts sets of image ids to fetch, delivers results
 * through a SeriesImageReceiver and reports compressed memory sizes through an allocation
 * listener.
 */
public interface SeriesImageSource {

    /**
     * Initializes the series image source.
     */
    void initialize(CompressionRatioCalculator compressionRatioCalculator) throws SeriesImageSourceException;

    void close();

    SeriesHeader getSeriesHeader();

    void requestImages(ImmutableSet<ImageId> imageIds);

    /**
     * Request images for download, along with the recently viewed images.
     */
    void requestImages(ImmutableSet<ImageId> imageIds, ImmutableSet<ImageId> recentlyViewedImageIds);

    void setImageReceiver(SeriesImageReceiver imageReceiver);

    void setCompressedImageAllocationListener(CompressedImageAllocationListener compressedImageAllocationListener);

}
