/*
 * Static helpers that read per-image values from a SeriesHeader, mostly by passing the header's
 * value accessor for an image to DICOM utility classes, or by reading an element with a fallback
 * default. Missing-value exceptions from the header are either turned into defaults, as with a
 * pixel shift of 0, or rethrown as IllegalArgumentException, as for percentiles. Rows and columns
 * that are missing also produce an IllegalArgumentException. createImageNormalizer combines the
 * pixel shift, stored pixel range and rescale values of each image into one ImageNormalizer. The
 * accessor factories wrap the header so callers can read percentiles or DICOM values per image in
 * list order.
 */
package com.syrobex.lib.imaging.series;

import DateUtilities.DateUtilities;

import com.garberex.dicom.DDate;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.PixelValueUtils;
import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.PercentileValueAccessor;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.ImageGridDicomUtils;
import com.syrobex.lib.imaging.transform.ImageNormalizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SeriesHeaderUtils {
    /**
     * Exact, case-sensitive values that validPhotometricInterpretation accepts without further
     * checks.
     */
    private static final String[] SUPPORTED_PHOTOMETRIC_INTERPRETATIONS = {
        "MONOCHROME1", "MONOCHROME2", "RGB", "PALETTE COLOR"
    };

    /**
     * Scans images in list order and returns the first unsupported value it finds. Null means that
     * every image carrying the element either has a supported value or has encapsulated image
     * data; an empty list also gives null.
     */
    public static String validPhotometricInterpretation(SeriesHeader header, List imageIds) {
        Iterator imageIterator = imageIds.iterator();

        while (imageIterator.hasNext()) {
            ImageId imageId = (ImageId) imageIterator.next();
            // Images without the element are skipped rather than reported.
            if (!header.hasElement(imageId, 462)) {
                continue;
            }
            String interpretation = header.getElementValueString(imageId, 462, "");
            // An unsupported value is tolerated when the image's pixel data is encapsulated.
            if (!isSupportedPhotometricInterpretation(interpretation) && !header.hasEncapsulatedImageData(imageId)) {
                return interpretation;
            }
        }

        return null;
    }

    private static boolean isSupportedPhotometricInterpretation(String photometricInterpretation) {
        for (int i = 0; i < SUPPORTED_PHOTOMETRIC_INTERPRETATIONS.length; ++i) {
            if (SUPPORTED_PHOTOMETRIC_INTERPRETATIONS[i].equals(photometricInterpretation)) {
                return true;
            }
        }
        return false;
    }

    public static int getPixelRepresentation(SeriesHeader header, ImageId imageId) {
        return PixelValueUtils.getPixelRepresentation(header.getValueAccessor(imageId));
    }

    public static boolean isSignedPixelRepresentation(SeriesHeader header, ImageId imageId) {
        return PixelValueUtils.isSignedPixelRepresentation(header.getValueAccessor(imageId));
    }

    /**
     * A missing shift is treated as no shift, so callers can add the result unconditionally.
     */
    public static int getPixelValueShift(SeriesHeader header, ImageId imageId) {
        try {
            return header.getImagePixelValueShift(imageId);
        } catch (SeriesHeaderMissingValueException ex) { }

        return 0;
    }

    /**
     * The defaults of 1 here and 0 for the intercept leave pixel values unchanged when an image
     * has no rescale elements.
     */
    public static double getRescaleSlope(SeriesHeader header, ImageId imageId) {
        return header.getElementValueDouble(imageId, 490, 1d);
    }

    public static double getRescaleIntercept(SeriesHeader header, ImageId imageId) {
        return header.getElementValueDouble(imageId, 489, 0d);
    }

    /**
     * Turns the header's missing-value exception into an unchecked IllegalArgumentException, so
     * callers that cannot accept that should test hasImagePercentile first.
     */
    public static double getPercentile(SeriesHeader header, ImageId imageId, String percentKey) {
        try {
            return header.getImagePercentile(imageId, percentKey);
        } catch (SeriesHeaderMissingValueException e) {
            throw new IllegalArgumentException(
                    "SeriesHeader does not contain percentile key " + percentKey + " for image " + imageId);
        }
    }

    public static int getNumberOfFrames(SeriesHeader header, ImageId imageId) {
        return ImagingDicomUtils.getNumberOfFrames(header.getValueAccessor(imageId));
    }

    public static int getFrameNumber(SeriesHeader header, ImageId imageId) {
        return header.getImageFrameNumberNoThrow(imageId);
    }

    /**
     * Both dimensions default to -1 so that the absence of either is detected; zero passes and
     * yields 0. For example, 512 rows by 256 columns gives 131072.
     */
    public static int getNumberOfPixels(SeriesHeader header, ImageId imageId) {
        int rows = header.getElementValueInt(imageId, 467, -1);
        int columns = header.getElementValueInt(imageId, 466, -1);

        if (rows < 0 || columns < 0) {
            throw new IllegalArgumentException("Series is missing rows or colums: " + header);
        }

        return rows * columns;
    }

    /**
     * An absent date becomes an empty string before DateUtilities combines it with the time.
     */
    private static String getDateElementAsString(SeriesHeader header, ImageId imageId, int dateElementTag) {
        DDate date = (DDate) header.getElementValue(imageId, dateElementTag);
        return date == null ? "" : date.toDICOMString();
    }

    public static Date getAcquisitionDateTime(SeriesHeader header, ImageId imageId) {
        return DateUtilities.getDate(
            getDateElementAsString(header, imageId, 66),
            (String) header.getElementValue(imageId, 72));
    }

    /**
     * Only this reader supplies a fallback time, "00:00:00", for an absent time element; the other
     * two pass the header value with no default.
     */
    public static Date getDetectorLastCalibrationDateTime(SeriesHeader header, ImageId imageId) {
        return DateUtilities.getDate(
                getDateElementAsString(header, imageId, 1278),
                (String) header.getElementValue(imageId, 1279, "00:00:00"));
    }

    public static Date getContentDateTime(SeriesHeader header, ImageId imageId) {
        return DateUtilities.getDate(
            getDateElementAsString(header, imageId, 67),
            (String) header.getElementValue(imageId, 73));
    }

    public static ImageGrid getImageGrid(SeriesHeader header, ImageId imageId) {
        return ImageGridDicomUtils.getImageGrid(header.getValueAccessor(imageId), imageId);
    }

    public static Coordinate4D getPosition(SeriesHeader header, ImageId imageId) {
        return ImageGridDicomUtils.getPosition(header.getValueAccessor(imageId));
    }

    public static Coordinate4D getRowVector(SeriesHeader header, ImageId imageId) {
        return ImageGridDicomUtils.getRowVector(header.getValueAccessor(imageId));
    }

    public static Coordinate4D getColumnVector(SeriesHeader header, ImageId imageId) {
        return ImageGridDicomUtils.getColumnVector(header.getValueAccessor(imageId));
    }

    public static Coordinate4D getNormalVector(SeriesHeader header, ImageId imageId) {
        return ImageGridDicomUtils.getNormalVector(header.getValueAccessor(imageId));
    }

    /**
     * When the element is absent, the key is "SeriesFrame." followed by the series instance UID,
     * so all images of such a series share one key tied to that series.
     */
    public static FrameOfReference getFrameOfReference(SeriesHeader header) {
        return FrameOfReference
            .getInstance(header.getElementValueString(442,
                    "SeriesFrame." + header.getSeriesInstanceUid()));
    }

    /**
     * Stops at the first lossy image; a series with no images returns false.
     */
    public static boolean hasLossyCompressedImages(SeriesHeader header) {
        Iterator imageIterator = header.getImageIds().iterator();
        while (imageIterator.hasNext()) {
            ImageId imageId = (ImageId) imageIterator.next();
            if (isLossyCompressedImage(header, imageId)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isLossyCompressedImage(SeriesHeader header, ImageId imageId) {
        return ImagingDicomUtils.isLossyCompressedImage(header.getValueAccessor(imageId));
    }

    public static boolean isCine(SeriesHeader header, ImageId refImage) {
        return ImagingDicomUtils.isCine(header.getValueAccessor(refImage));
    }

    public static double getCineFrameRate(SeriesHeader header, ImageId imageId, double cineRate) {
        return ImagingDicomUtils.getCineFrameRate(header.getValueAccessor(imageId), cineRate);
    }

    /** 
     * Creates a normalizer for a list of images. Note that pixel shift
     * is taken into account when computing the values, so if the image needs to be padded
     * to compensate for the shift the extremes calculated here will be out of bounds as well.
     * 
     * @param header The header from which to obtain the data to calculate scales from
     * @param imageList The list of images to obtain scales from
     * @return A new image normalizer instance
     */
    public static ImageNormalizer createImageNormalizer(SeriesHeader header, Collection imageList) {

        ImageNormalizer normalizer = new ImageNormalizer();
        Iterator imageIterator = imageList.iterator();

        while (imageIterator.hasNext()) {
            ImageId imageId = (ImageId) imageIterator.next();

            int pixelShift = getPixelValueShift(header, imageId);

            ImageDicomValueAccessor valueAccessor = header.getValueAccessor(imageId);

            // The shift is added to the stored range, so the minimum and maximum describe shifted
            // pixel values.
            double pixelMin = PixelValueUtils.getPixelMinimum(valueAccessor) + pixelShift;
            double pixelMax = PixelValueUtils.getPixelMaximum(valueAccessor) + pixelShift;

            // Fold the pixel shift into the intercept so the rescale applies to unshifted values
            double slope = getRescaleSlope(header, imageId);
            double intercept = getRescaleIntercept(header, imageId);
            double pixelShiftOffset = pixelShift * slope;
            
            // Worked example: shift 1024, slope 2 and intercept -1000 give an intercept of -3048.
            // A stored value v read as v+1024 then maps to 2(v+1024)-3048 = 2v-1000, the same
            // result as the unshifted rescale.
            intercept = intercept - pixelShiftOffset;
            
            normalizer.setScale(imageId, slope, intercept, pixelMin, pixelMax);
        }

        // Runs after every image has its scale, so the global scale covers all of them; an empty
        // collection still reaches this call.
        normalizer.calculateGlobalScale();
        return normalizer;
    }

    /**
     * The accessor keeps the header and image id and queries the header on each call rather than
     * copying values. getPercentileValue throws IllegalArgumentException for any key that
     * hasPercentile reports as absent.
     */
    public static PercentileValueAccessor createPercentileValueAccessor(final SeriesHeader seriesHeader,
            final ImageId imageId) {
        return new PercentileValueAccessor() {
            public boolean hasPercentile(String percentileKey) {
                return seriesHeader.hasImagePercentile(imageId, percentileKey);
            }

            public double getPercentileValue(String percentileKey) {
                return SeriesHeaderUtils.getPercentile(seriesHeader, imageId, percentileKey);
            }
        };
    }

    /**
     * Creates one accessor per id in input order, duplicates included, so position i matches
     * imageIdList position i.
     */
    public static List createPercentileValueAccessors(SeriesHeader header, List imageIdList) {
        List accessorList = new ArrayList();

        for (Iterator iterator = imageIdList.iterator(); iterator.hasNext();) {
            ImageId imageId = (ImageId) iterator.next();
            accessorList.add(createPercentileValueAccessor(header, imageId));
        }

        return accessorList;
    }

    /**
     * Returns the header's accessors in input order, one per id, so index i corresponds to
     * imageIdList index i.
     */
    public static List createDicomValueAccessors(SeriesHeader seriesHeader, List imageIdList) {
        List accessorList = new ArrayList();

        for (Iterator iterator = imageIdList.iterator(); iterator.hasNext();) {
            ImageId imageId = (ImageId) iterator.next();
            accessorList.add(seriesHeader.getValueAccessor(imageId));
        }

        return accessorList;
    }

}
