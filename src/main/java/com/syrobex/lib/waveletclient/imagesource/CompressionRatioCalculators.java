/*
 * Builds the two compression-ratio strategies: one returning a constant ratio whatever the header,
 * and one deriving the ratio as a target compressed byte size divided by the uncompressed byte
 * size of the series' first image.
 */
package com.syrobex.lib.waveletclient.imagesource;

import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.series.SeriesHeader;

/**
 * Factory for the different strategy interface of {@link CompressionRatioCalculator}
 */
public class CompressionRatioCalculators {

    public static CompressionRatioCalculator createWithFixedRatio(final double compressionRatio) {
        return new CompressionRatioCalculator() {
            @Override
            public double calculateCompressionRatio(SeriesHeader seriesHeader) {
                return compressionRatio;
            }
        };
    }

    public static CompressionRatioCalculator createForTargetCompressedSize(final long targetCompressedSize) {
        return new CompressionRatioCalculator() {
            @Override
            public double calculateCompressionRatio(SeriesHeader seriesHeader) {
                DicomValueAccessor valueAccessor = seriesHeader.getValueAccessor(seriesHeader.getImageId(0));
                long uncompressedSize = computeImageSizeInBytes(valueAccessor);
                // Only image 0 is measured. Example: a 512 by 512 image with one component is
                // 2*1*512*512 = 524288 bytes, so a target of 131072 gives 0.25. The division is in
                // floating point, so a zero size yields Infinity or NaN rather than an exception.
                return targetCompressedSize / (double) uncompressedSize;
            }

            private long computeImageSizeInBytes(DicomValueAccessor valueAccessor) {
                // Every sample is counted as two bytes whatever the image's bit depth.
                final int BYTES_PER_SAMPLE = 2;

                return BYTES_PER_SAMPLE * ImagingDicomUtils.getNumberOfComponents(valueAccessor)
                        * ImagingDicomUtils.getImageWidth(valueAccessor) * ImagingDicomUtils.getImageHeight(valueAccessor);
            }
        };
    }

}
