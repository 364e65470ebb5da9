/*
 * Orders images by the integer element 444 as DatasetImageComparator's attribute step, reading a
 * missing value as Integer.MAX_VALUE. For example, values 2 and 5 give -3, so the first image
 * sorts earlier.
 */
package com.syrobex.lib.imaging.series;

import com.syrobex.lib.imaging.ImageId;

public class DatasetImageTemporalPositionComparator extends DatasetImageComparator {

    public DatasetImageTemporalPositionComparator(final SeriesHeader seriesHeader) {
        super(seriesHeader);
    }

    @Override
    public int compareImageAttributes(final ImageId id1, final ImageId id2) {
        // compare temporal position identifiers; missing ones sort last
        return getSeriesHeader().getElementValueInt(id1, 444, Integer.MAX_VALUE) - getSeriesHeader()
                .getElementValueInt(id2, 444, Integer.MAX_VALUE);
    }

}
