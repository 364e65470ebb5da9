/*
 * Checks whether an image's stored grid agrees with a current grid or, when no grid is given, with
 * whether usable physical spacing exists. Spacing from ultrasound region data is tried first, and
 * two header elements are the fallback.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.DicomUltrasoundRegionDataProvider;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.UltrasoundRegionDataProvider;
import com.syrobex.lib.dicomtools.UltrasoundRegionPixelSpacingExtractor;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.ImageGridTransform;

public class CalibrationUtils {
    private static final double VECTOR_TOLERANCE = 1E-7D;
    private static final double POSITION_TOLERANCE = 1.0E-3D;

    private static final int THRESHOLD_434 = 153;
    private static final int THRESHOLD_441 = 164;
    private static final int THRESHOLD_451 = 195;
    private static final int THRESHOLD_461 = 85;

    /**
     * A non-null currentGrid leads to a geometric comparison. With a null grid, spacing usability
     * is compared with the stored grid's calibrated flag, so an uncalibrated grid matches only
     * when no usable spacing exists.
     */
    public static boolean matchesCalibration(String studyUid, ImageGridTransform currentGrid, ImageSeries series,
            ImageId imageId) {
        ImageGridTransform calibrationGrid = series.getImageParameters(imageId).getImageGrid().getImageGridTransform();
        if (currentGrid != null) {
            return gridsMatch(currentGrid, calibrationGrid);
        }
        return isCalibrationUsable(studyUid, series, imageId) == calibrationGrid.isCalibrated();
    }

    /**
     * Stops at the first mismatch: the calibrated flag, then both direction vectors within 1e-7,
     * then the origin within a looser 1e-3.
     */
    private static boolean gridsMatch(ImageGridTransform current, ImageGridTransform calibration) {
        if (current.isCalibrated() != calibration.isCalibrated())
            return false;

        if (!current.getPixelRowVector().isNear(calibration.getPixelRowVector(), 1.0E-7D)) {
            return false;
        }

        if (!current.getPixelColumnVector().isNear(calibration.getPixelColumnVector(), 1.0E-7D)) {
            return false;
        }

        if (!current.getOrigin().isNear(calibration.getOrigin(), 1.0E-3D)) {
            return false;
        }

        return true;
    }

    /**
     * Null when no region provider can be built from the image's header values; the caller reads
     * indices 0 and 1.
     */
    private static Double[] getPixelSpacingMm(ImageSeries series, ImageId imageId) {
        UltrasoundRegionDataProvider region = DicomUltrasoundRegionDataProvider
                .createUltrasoundRegionProvider(series
                        .getSeriesHeader().getValueAccessor(imageId));

        if (region == null) {
            return null;
        }

        return new UltrasoundRegionPixelSpacingExtractor(
                region).getRealPhysicalDeltaInMm();
    }

    /**
     * True when element 308 or element 470 is present with both of its first two entries strictly
     * positive; a zero in one array still leaves the other to pass.
     */
    private static boolean hasPixelSpacingTags(ImageSeries series, ImageId imageId) {
        ImageDicomValueAccessor accessor = series.getSeriesHeader().getValueAccessor(imageId);
        Float[] pixelSpacing = (Float[])accessor.getElementValue(308);
        Float[] imagerPixelSpacing = (Float[])accessor.getElementValue(470);

        return ((pixelSpacing != null) && (pixelSpacing[0].floatValue() > 0.0F) && (pixelSpacing[1].floatValue() > 0.0F))
                || ((imagerPixelSpacing != null) &&
                (imagerPixelSpacing[0].floatValue() > 0.0F) && (imagerPixelSpacing[1].floatValue() > 0.0F));
    }

    /**
     * Non-negative region spacing is accepted, and negative spacing only when isKnownUltrasoundUid
     * passes. Negative spacing for an unrecognised string, or no region at all, falls back to the
     * header elements.
     */
    private static boolean isCalibrationUsable(String studyUid, ImageSeries series, ImageId imageId) {
        Double[] spacing = getPixelSpacingMm(series, imageId);
        boolean exists = spacing != null;
        boolean negative = (exists) && ((spacing[0].doubleValue() < 0.0D) || (spacing[1].doubleValue() < 0.0D));
        if ((exists) && (negative) && (isKnownUltrasoundUid(studyUid))) {
            return true;
        }
        if ((exists) && (!negative)) {
            return true;
        }

        return (hasPixelSpacingTags(series, imageId));
    }

    /**
     * Null or unparsable input gives false. Major above 4, or major 4 with minor above 6, passes.
     * Minors 3 to 6 pass only for the four prefixes with a patch above that prefix's limit: a
     * "4-4-1-P" string with patch 165 passes and 164 fails.
     */
    private static boolean isKnownUltrasoundUid(String studyUid) {
        if (studyUid == null) {
            return false;
        }

        ProjectVersion ultrasoundUid = null;
        try
        {
            ultrasoundUid = new ProjectVersion(studyUid);
        } catch (VersionInfoException e) {
            return false;
        }

        if (ultrasoundUid.getMajor() < 4)
            return false;
        if (ultrasoundUid.getMajor() > 4)
            return true;
        if (ultrasoundUid.getMinor() < 3)
            return false;
        if (ultrasoundUid.getMinor() > 6) {
            return true;
        }

        if (studyUid.startsWith("4-3-4-P")) {
            return ultrasoundUid.getPatch() > 153;
        }

        if (studyUid.startsWith("4-4-1-P")) {
            return ultrasoundUid.getPatch() > 164;
        }

        if (studyUid.startsWith("4-5-1-P")) {
            return ultrasoundUid.getPatch() > 195;
        }

        if (studyUid.startsWith("4-6-1-P")) {
            return ultrasoundUid.getPatch() > 85;
        }

        return false;
    }
}
