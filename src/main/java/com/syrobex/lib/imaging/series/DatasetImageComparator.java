package com.syrobex.lib.imaging.series;

import StringUtilities.StringCheck;

import com.syrobex.lib.imaging.ImageId;

import java.util.Comparator;

/**
 * Orders images by subclass attributes, then instance number, then SOP Instance UID; same-UID
 * frames of a multiframe image go by frame number only.
 */
public class DatasetImageComparator implements Comparator {

    private final SeriesHeader mSeriesHeader;

    public DatasetImageComparator(final SeriesHeader seriesHeader) {
        mSeriesHeader = seriesHeader;
    }

    public int compare(final ImageId id1, final ImageId id2) {
        // if we're sorting an id against itself, we know this is 0,
        if (id1.equals(id2)) {
            return 0;
        }

        final SeriesHeader sh = getSeriesHeader();
        final String id1_sopInstanceUid = (String) sh.getElementValue(id1, 63, "");
        final String id2_sopInstanceUid = (String) sh.getElementValue(id2, 63, "");
        // if we have a valid SOP Instance UID, I can read the frame numbers and use that to compare, regardless of what else
        // might be present and different in the images, for example, the acquisition number for multiframe
        if (!StringCheck.isStringEmpty(id1_sopInstanceUid) && id1_sopInstanceUid.equals(id2_sopInstanceUid)) {
            return compareFrameNumber(id1, id2);
        }

        // Otherwise compare the image attributes, then the instance numbers, then the SOP Instance UIDs
        int  iSorted = compareImageAttributes(id1, id2);

        if(iSorted == 0) {
            // Missing instance numbers count as 0; subtraction can overflow for extreme values.
            iSorted = sh.getElementValueInt(id1, 430, 0) - sh.getElementValueInt(id2,
                    430, 0);
        }
        if(iSorted == 0) {
            // Last tie-breaker is lexicographic UID order; missing UIDs are "" and sort first.
            iSorted = id1_sopInstanceUid.compareTo(id2_sopInstanceUid);
        }

        return iSorted;
    }

    /**
     * Base ordering ignores attributes; subclasses override to add a primary key.
     */
    public int compareImageAttributes(final ImageId id1, final ImageId id2) {
        return 0;
    }

    public SeriesHeader getSeriesHeader() {
        return mSeriesHeader;
    }

    private int compareFrameNumber(final ImageId id1, final ImageId id2) {
        int frameNumber1 = 0;
        int frameNumber2 = 0;
        try {
            final SeriesHeader sh = getSeriesHeader();
            frameNumber1 = sh.getImageFrameNumber(id1);
            frameNumber2 = sh.getImageFrameNumber(id2);
        } catch (final SeriesHeaderMissingValueException ex) {
            // frame numbers that cannot be read stay 0
        }
        // If either frame number cannot be read both are left as read so far, possibly 0, so the
        // result can be inconsistent.
        return frameNumber1 - frameNumber2;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return compare((ImageId) o1, (ImageId) o2);
    }
}
