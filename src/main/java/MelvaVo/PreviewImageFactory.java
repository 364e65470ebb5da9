/*
 * Decides whether an image gets a preview and renders it. createPreview returns null for a missing
 * header, for an ineligible image, or, when asked to update the header key, for a preview ID whose
 * length differs from the stored one. The eligibility checks stop at the first failure, and the
 * preview is drawn from a pixel source over the image's pixel range joined with its padding range.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicies;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.ImageParameters.ImagePixelRangeInfo;

import org.apache.commons.lang.math.Range;

/**
 * Builds preview images only for large, single-frame, single-component images of modalities that
 * want single-image datasets.
 */
public class PreviewImageFactory {

    /**
     * When updatePreviewKey is false, the stored key is read but the length test is skipped, so
     * any eligible image gets its preview.
     */
    public static PreviewImage createPreview(CachingImageBuffer image, ImageSeries series, DicomObject dicomObject, boolean updatePreviewKey) throws DicomException {
        if (dicomObject == null) {
            return null;
        }
        if (canCreatePreview(image, series, dicomObject)) {
            // The preview is built before the length test because the ID being compared comes from
            // the built preview.
            PreviewImage previewImage = buildPreview(series, image.getImageId());
            String existingPreviewKey = PrivateElement.getPrivateString(dicomObject, PrivateElement.IMS_PREVIEW_IMAGE_ID);
            if (updatePreviewKey) {
                // The preview ID is written into the existing header field, so it must match the
                // existing value's length; a blank value on either side also fails.
                if (!sameLength(previewImage.getPreviewId(), existingPreviewKey)) {
                    Log.warning(String.format("Cannot insert preview image ID into DICOM header of SOP instance %s as its size would change.", JdtUtil.getSopInstanceUid(dicomObject)));
                    return null;
                }
            }
            return previewImage;
        }
        return null;
    }

    private static boolean canCreatePreview(CachingImageBuffer releasableImage, ImageSeries imageSeries, DicomObject dicomObject) throws DicomException {
        // An unusable buffer is rejected before its image ID or parameters are read.
        if (!releasableImage.isUsable()) {
            return false;
        } else {
            ImageId imageId = releasableImage.getImageId();
            // Multi-frame images get no preview.
            if (SeriesHeaderUtils.getNumberOfFrames(imageSeries.getSeriesHeader(), imageId) > 1) {
                return false;
            }
            ImageParameters parameters = imageSeries.getImageParameters(imageId);
            // Bytes per pixel come from a header value, not from the pixel parameters.
            int bytesPerPixel = bytesPerPixel(dicomObject);
            // Size in bytes, e.g. 512 x 512 x 2 = 524288; images that are not large get no
            // preview.
            if (!ImageFileUtilities.isLargeFile(parameters.getWidth() * parameters.getHeight() * bytesPerPixel)) {
                return false;
            }
            // Images with more than one component per pixel get no preview.
            if (parameters.getNumberOfComponents() > 1) {
                return false;
            }
            // The splitting policy is built with both flags false and is used only for the
            // modality test.
            SeriesSplittingPolicy splittingPolicy = SeriesSplittingPolicies.newSeriesSplittingPolicy(false, false);
            return Modality.wantsSingleImageDatasets(imageSeries.getModality(), splittingPolicy);
        }
    }

    private static PreviewImage buildPreview(ImageSeries imageSeries, ImageId imageId) {
        ImageBuffer pixelSource = ImagePixelSourceFactory.createPixelSource(imageSeries, imageId);
        ImageParameters parameters = imageSeries.getImageParameters(imageId);
        // When there is no padding range, null is passed to unionRange as the second range.
        return PixelImageConverter.convertToImage(pixelSource, ImageFileUtilities.unionRange(parameters.getImagePixelRangeInfo().toPixelRange(), pixelPaddingRange(parameters)));
    }

    private static boolean sameLength(String key1, String key2) {
        if (!StringCheck.isStringBlank(key1) && !StringCheck.isStringBlank(key2)) {
            return (key1.length() == key2.length());
        } else {
            return false;
        }
    }

    private static int bytesPerPixel(DicomObject dicomObject) throws DicomException {
        int bitsAlloc = dicomObject.getI(475);
        // Values above 8, e.g. 12 or 16, give 2 bytes; 8 or less gives 1.
        return bitsAlloc > 8 ? 2 : 1;
    }

    /**
     * Returns null when the image declares no padding range.
     */
    private static Range pixelPaddingRange(ImageParameters imageParams) {
        ImagePixelRangeInfo paddingRange = imageParams.getPixelPaddingValueRange();
        return paddingRange != null ? paddingRange.toPixelRange() : null;
    }
}
