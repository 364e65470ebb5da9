/*
 * Captures, once per image, the attributes that decide which dataset an image joins: SOP instance
 * UID, single-frame flag, columns, rows, echo number and the series modality. Values are read from
 * the header by the image's series-header index. A missing value keeps its default: single frame
 * true, and width, height and echo 0. SeriesToDatasetMap stores one such element per dataset and
 * compares new elements against it through an ElementMatcher.
 */
package com.syrobex.lib.imaging.series;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;

public class SeriesToDatasetElement {
    private String mSopInstanceUid;
    private boolean mSingleFrame;
    private int mImageWidth;
    private int mImageHeight;
    private int mEchoNumber;
    private Modality mModality;

    public SeriesToDatasetElement(SeriesHeader header, ImageId imageId) {
        int imageNumber = imageId.getSeriesHeaderIndex();

        mSopInstanceUid = header.getImageSopInstanceUid(imageNumber);
        mSingleFrame = true;
        try {
            // Only a recorded count above 1 marks the image as multiframe; 0 or 1 counts as single
            // frame.
            mSingleFrame = header.getImageNumberOfFrames(imageNumber) <= 1;
        } catch (SeriesHeaderMissingValueException e) { }

        mImageWidth = 0;
        try {
            mImageWidth = header.getImageColumns(imageNumber);
        } catch (SeriesHeaderMissingValueException e) { }

        mImageHeight = 0;
        try {
            mImageHeight = header.getImageRows(imageNumber);
        } catch (SeriesHeaderMissingValueException e) { }

        mEchoNumber = 0;
        try {
            mEchoNumber = header.getImageEchoNumber(imageNumber);
        } catch (SeriesHeaderMissingValueException e) { }


        // Modality comes from the series, not the image, so every element built from one header
        // carries the same modality.
        mModality = Modality.getInstance(header.getSeriesModality());
    }

    public String getSopInstanceUid() {
        return mSopInstanceUid;
    }

    public Modality getModality() {
        return mModality;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getEchoNumber() {
        return mEchoNumber;
    }

    public boolean isSingleFrame() {
        return mSingleFrame;
    }
}
