/*
 * Orders images by the integer element 429, which defaults to 0 when absent. This serves as the
 * attribute step of DatasetImageComparator's compare. For example, values 7 and 4 give 3, so the
 * first image sorts after the second.
 */
package com.syrobex.lib.imaging.series;

import com.syrobex.lib.imaging.ImageId;

public class DatasetImageAquisitionComparator extends DatasetImageComparator {

    public DatasetImageAquisitionComparator(final SeriesHeader seriesHeader) {
        super(seriesHeader);
    }

    @Override
    public int compareImageAttributes(final ImageId id1, final ImageId id2) {
        // compare acquisition numbers
        return getSeriesHeader().getElementValueInt(id1,
                429, 0) - getSeriesHeader().getElementValueInt(id2,
                        429, 0);
    }

}
