package com.syrobex.lib.waveletclient.imagesource;

import com.syrobex.lib.imaging.series.SeriesHeader;

/**
 * A strategy interface for calculating the compression ratio of a series.
 */
public interface CompressionRatioCalculator {

    /**
     * The result is a target compressed-to-uncompressed size ratio.
     */
    double calculateCompressionRatio(SeriesHeader seriesHeader);

}
