/*
 * Orders images by their position along the image-plane normal, as the attribute step of
 * DatasetImageComparator's compare. Each image's position is cached per comparator instance, so
 * the header read and grid calculation run once per image.
 */
package com.syrobex.lib.imaging.series;

import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.transform.ImageGridDicomUtils;
import com.syrobex.lib.imaging.transform.ImageGridUtils;

import java.util.HashMap;
import java.util.Map;

public class DatasetImagePositionComparator extends DatasetImageComparator {

    /**
     * Maps each ImageId to its cached Double position. It is never cleared, so values reflect the
     * header as it was at the first lookup.
     */
    private final Map mIdToPosition = new HashMap();

    public DatasetImagePositionComparator(final SeriesHeader seriesHeader) {
        super(seriesHeader);
    }

    @Override
    public int compareImageAttributes(final ImageId id1, final ImageId id2) {
        final double position1 = getNormalPosition(id1);
        final double position2 = getNormalPosition(id2);

        // Returns an explicit three-way result. Casting a difference such as 0.5 to int would give
        // 0 and report a tie; here 1.2 against 1.7 gives -1.
        return (position1 == position2 ? 0 : (position1 < position2 ? -1 : 1));
    }

    private double getNormalPosition(final ImageId id) {
        Double normalPosition = (Double) mIdToPosition.get(id);
        if (normalPosition == null) {
            final ImageDicomValueAccessor vA = getSeriesHeader().getValueAccessor(id);
            if (ImagingDicomUtils.hasPixelData(vA)) {
                normalPosition = new Double(ImageGridUtils.calculateNormalPosition(ImageGridDicomUtils.getImageGrid(vA, id)));
            } else {
                // Images without pixel data get position 0.0, so they sort among images lying at
                // normal position 0.
                normalPosition = 0.0;
            }

            mIdToPosition.put(id, normalPosition);
        }

        return normalPosition;
    }

}
