/*
 * Static helpers that read image attributes through a DicomValueAccessor and return typed values
 * with fallbacks when an attribute is absent. Several methods hand off to ImagingUtils,
 * DicomUtils, or the pixel-measures and VOI LUT accessors from DicomValueAccessorUtilities.
 * createImageSampleModel combines the width, height, component and bit-depth readers.
 * getCineFrameRate builds on isCine, which builds on getNumberOfFrames.
 */
package com.syrobex.lib.imaging;

import com.syrobex.lib.dicomtools.CustomDDictEntries;
import com.syrobex.lib.dicomtools.DicomUltrasoundRegionDataProvider;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessorUtilities;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.UltrasoundRegionDataProvider;

public class ImagingDicomUtils {

    public static int getNumberOfComponents(DicomValueAccessor dcmDataSet) {
        // The null fallback reaches ImagingUtils' unknown branch, which logs an error and returns
        // 1.
        return ImagingUtils.getNumberOfComponents(dcmDataSet.getElementValueString(462, null));
    }

    public static boolean isMonochrome(DicomValueAccessor dcmDataSet) {
        // The empty-string fallback makes a missing value count as not monochrome.
        return ImagingUtils.isMonochrome(dcmDataSet.getElementValueString(462, ""));
    }

    public static boolean hasPixelData(DicomValueAccessor dicomDataSet) {
        int columnsCount = dicomDataSet.getElementValueInt(467, -1);
        int rowsCount = dicomDataSet.getElementValueInt(466, -1);
        // −1 marks an absent value. Both dimensions must be present, and zero is accepted.
        return columnsCount >= 0 && rowsCount >= 0;
    }

    public static double[] getPixelSpacing(ImageDicomValueAccessor dcmDataSet) {
        // Spacing is read from the pixel-measures accessor, not from the data set directly.
        DicomValueAccessor pixelVa = DicomValueAccessorUtilities.getPixelValueMeasuresAccessor(dcmDataSet);
        UltrasoundRegionDataProvider rdp = DicomUltrasoundRegionDataProvider.createUltrasoundRegionProvider(dcmDataSet);
        return DicomUtils.getPixelSpacing(
                dcmDataSet.getElementValueString(81, null),
                dcmDataSet.getElementValue(308),
                pixelVa.getElementValue(470),
                rdp);
    }

    public static boolean hasEstimatedRadiographicMagnificationFactor(DicomValueAccessor dcmDataSet) {
        return dcmDataSet.getElementValue(279) != null;
    }

    public static double getEstimatedRadiographicMagnificationFactor(DicomValueAccessor dataSet) {
        return DicomUtils.getEstimatedRadiographicMagnificationFactor(
                dataSet.getElementValue(279));
    }

    public static boolean hasSliceThickness(ImageDicomValueAccessor dataSet) {
        return DicomValueAccessorUtilities.getPixelValueMeasuresAccessor(dataSet).hasElement(205);
    }

    public static double getSliceThickness(ImageDicomValueAccessor dataSet, double defaultThickness) {
        return DicomValueAccessorUtilities.getPixelValueMeasuresAccessor(dataSet)
                .getElementValueDouble(205, defaultThickness);
    }

    public static FrameOfReference getFrameOfReference(DicomValueAccessor dataSet) {
        // A missing UID falls back to a value built from the series UID, so all images of one
        // series share one FrameOfReference. When the series UID is also missing, every such image
        // shares the placeholder instance.
        return FrameOfReference.getInstance(dataSet.getElementValueString(442,
                getDefaultFrameOfReferenceUid(dataSet)));
    }

    private static String getDefaultFrameOfReferenceUid(DicomValueAccessor dataSet) {
        return "SeriesFrame." + dataSet.getElementValueString(426, "<MissingSeriesInstanceUid>");
    }

    public static int getImageWidth(DicomValueAccessor dcmDataSet) {
        return dcmDataSet.getElementValueInt(467, -1);
    }

    public static int getImageHeight(DicomValueAccessor dcmDataSet) {
        return dcmDataSet.getElementValueInt(466, -1);
    }

    public static int getImageComponentBitDepth(ImageDicomValueAccessor dcmDataSet) {
        // The bit depth falls back to 8 when the element is absent.
        return dcmDataSet.getElementValueInt(475, 8);
    }

    public static VoiLutFunction getVoiLutFunction(ImageDicomValueAccessor dcmDataSet) {
        // The value passed to lookup is null when the element is absent.
        return VoiLutFunction.lookup((String)DicomValueAccessorUtilities.getVoiLutAccessor(dcmDataSet)
                .getElementValue(CustomDDictEntries.VOI_LUT_FUNCTION.getKey()));
    }

    public static boolean isLossyCompressedImage(DicomValueAccessor dcmDataSet) {
        // Only an exact "01" counts as lossy. Any other value, or no value, returns false.
        return "01".equals(dcmDataSet.getElementValue(504));
    }

    public static int getNumberOfFrames(DicomValueAccessor dcmDataSet) {
        return dcmDataSet.getElementValueInt(464, 1);
    }

    public static boolean isCine(DicomValueAccessor dcmDataSet) {
        // A single-frame image is never cine, even when timing elements are present.
        if (getNumberOfFrames(dcmDataSet) <= 1) {
            return false;
        }

        return dcmDataSet.hasElement(254)
                || dcmDataSet.hasElement(134)
                || dcmDataSet.hasElement(204);
    }

    /**
     * @return The frame rate of a cine image, or defaultRate if not a cine image or the frame rate is missing or invalid
     */
    public static double getCineFrameRate(DicomValueAccessor dcmDataSet, double defaultRate) {
        if (!ImagingDicomUtils.isCine(dcmDataSet)) return defaultRate;

        // The checks run in a fixed order, and a non-positive value passes on to the next check.
        // For example, a frame time of 40 gives 1000 / 40 = 25.0.
        double frameTime = dcmDataSet.getElementValueDouble(254, 0);
        if (frameTime > 0) return 1000.0 / frameTime;

        int cineRate = dcmDataSet.getElementValueInt(134, 0);
        if (cineRate > 0) return cineRate;

        int recommendedRate = dcmDataSet.getElementValueInt(204, 0);
        if (recommendedRate > 0) return recommendedRate;

        return defaultRate;
    }

    public static ImageSampleModel createImageSampleModel(ImageDicomValueAccessor dcmSource) {
        return new ImageSampleModel(getImageWidth(dcmSource), getImageHeight(dcmSource),
                getNumberOfComponents(dcmSource), getImageComponentBitDepth(dcmSource));
    }

}
