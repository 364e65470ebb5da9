package com.syrobex.lib.imaging.transform;

import com.syrobex.lib.dicomtools.DicomUltrasoundRegionDataProvider;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessorUtilities;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.UltrasoundRegionPixelSpacingExtractor;
import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImagingDicomUtils;

/**
 * Reads DICOM elements from an {@link ImageDicomValueAccessor} that are universally used by the {@link ImageGrid}
 * implementations.
 *
 */
public class ImageGridDicomUtils {

    /**
     * Row direction cosines are the first three values of the orientation element (offset 0); the
     * column direction follows at offset 3.
     */
    public static Coordinate4D getRowVector(ImageDicomValueAccessor accessor) {
        return ImageGridDicomUtils.getSpatialVector(DicomValueAccessorUtilities.getImageOrientationPatientAccessor(accessor), 441, 0);
    }

    /**
     * Column direction cosines start at offset 3 of the same orientation element the row vector
     * reads from offset 0.
     */
    public static Coordinate4D getColumnVector(ImageDicomValueAccessor accessor) {
        return ImageGridDicomUtils.getSpatialVector(DicomValueAccessorUtilities.getImageOrientationPatientAccessor(accessor), 441, 3);
    }

    /**
     * Returns null when either the row or the column vector is null, so callers must handle a grid
     * that has no normal.
     */
    public static Coordinate4D getNormalVector(ImageDicomValueAccessor accessor) {
        Coordinate4D rowVector = ImageGridDicomUtils.getRowVector(accessor);
        Coordinate4D columnVector = ImageGridDicomUtils.getColumnVector(accessor);
        if (rowVector != null && columnVector != null) {
            // The operand order matters: row × column gives the normal on one side of the plane,
            // and column × row would point the opposite way.
            return rowVector.cross(columnVector);
        }
        return null;
    }

    /**
     * The numeric address selects which element is read, and the offset selects where in its
     * values the three components begin.
     */
    private static Coordinate4D getSpatialVector(DicomValueAccessor accessor, int addr, int offset) {
        return ImageGridUtils.getSpatialVector(accessor.getElementValue(addr), offset);
    }

    /**
     * Offset 0 reads the first entry of the patient orientation element, which describes the rows;
     * offset 1 reads the second entry, which describes the columns.
     */
    public static Coordinate4D getPatientOrientationRowVector(DicomValueAccessor accessor) {
        return ImageGridDicomUtils.getPatientOrientationVector(accessor, 0);
    }

    public static Coordinate4D getPatientOrientationColumnVector(DicomValueAccessor accessor) {
        return ImageGridDicomUtils.getPatientOrientationVector(accessor, 1);
    }

    private static Coordinate4D getPatientOrientationVector(DicomValueAccessor accessor, int offset) {
        return ImageGridUtils.getPatientOrientationVector(accessor.getElementValue(436), offset);
    }

    public static Coordinate4D getPosition(ImageDicomValueAccessor accessor) {
        return ImageGridDicomUtils.getSpatialVector(DicomValueAccessorUtilities.getImagePositionPatientAccessor(accessor), 440, 0);
    }

    /**
     * Row spacing comes from index 1 of the pixel spacing values and column spacing from index 0,
     * so the two indices must not be swapped.
     */
    public static double getRowSpacing(ImageDicomValueAccessor accessor) {
        return ImageGridUtils.getDimensionSpacing(ImagingDicomUtils.getPixelSpacing(accessor), 1);
    }

    public static double getColumnSpacing(ImageDicomValueAccessor accessor) {
        return ImageGridUtils.getDimensionSpacing(ImagingDicomUtils.getPixelSpacing(accessor), 0);
    }

    public static ImageGrid getImageGrid(final ImageDicomValueAccessor accessor, ImageId imageId) {

        int numberOfColumns = ImagingDicomUtils.getImageWidth(accessor);
        int numberOfRows = ImagingDicomUtils.getImageHeight(accessor);

        // Zero rows or columns are allowed through; only negative counts are rejected, and the
        // message appends the value of element 63.
        if (numberOfColumns < 0 || numberOfRows < 0) {
            throw new IllegalArgumentException("Image is missing rows or colums: " + accessor.getElementValue(63));
        }

        // The provider reads from the accessor every time a method is called, so later changes to
        // the accessor's data show up in the values returned.
        return ImageGridUtils.getImageGrid(imageId, numberOfRows, numberOfColumns, new ImageGridUtils.CoordinateProvider() {
            private final ImageDicomValueAccessor mValueAccessor = accessor;

            @Override
            public Coordinate4D getRowVector() {
                return ImageGridDicomUtils.getRowVector(mValueAccessor);
            }

            @Override
            public Coordinate4D getColumnVector() {
                return ImageGridDicomUtils.getColumnVector(mValueAccessor);
            }

            @Override
            public Coordinate4D getPosition() {
                return ImageGridDicomUtils.getPosition(mValueAccessor);
            }

            @Override
            public double getRowSpacing() {
                return ImageGridDicomUtils.getRowSpacing(mValueAccessor);
            }

            @Override
            public double getColumnSpacing() {
                return ImageGridDicomUtils.getColumnSpacing(mValueAccessor);
            }

            /**
             * Returns the direction the rows are pointing with respect to the patient. May be empty if not present
             * in dicom tag.
             */
            @Override
            public Coordinate4D getPatientOrientationRowVector() {
                return ImageGridDicomUtils.getPatientOrientationRowVector(mValueAccessor);
            }

            /**
             * Returns the direction the columns are pointing with respect to the patient. May be empty if not present
             * in dicom tag.
             */
            @Override
            public Coordinate4D getPatientOrientationColumnVector() {
                return ImageGridDicomUtils.getPatientOrientationColumnVector(mValueAccessor);
            }

            /**
             * Returns the values of the dicom element Pixel Aspect Ratio.
             *
             * @return The values, in order, or null if the element wasn't set.
             */
            @Override
            public Object[] getPixelAspectRatio() {
                // This cast assumes the element is stored as an Object array; any other stored
                // type throws ClassCastException.
                return (Object[]) mValueAccessor.getElementValue(473);
            }

            /**
             * Determine the {@link FrameOfReference} identifier in the image dicom data at the time this is called.
             *
             * @return the frame of reference identifier or null.
             */
            @Override
            public FrameOfReference getFrameOfReference() {
                return ImagingDicomUtils.getFrameOfReference(mValueAccessor);
            }

            /**
             * Returns whether the image is a projection radiograph with an estimated radiographic magnification
             * factor.
             */
            @Override
            public boolean hasMagnificationFactor() {
                // A null modality string is passed to Modality.getInstance, which must handle a
                // missing modality element.
                final String modality = mValueAccessor.getElementValueString(81, null);
                return Modality.getInstance(modality).isProjectionRadiography()
                    && ImagingDicomUtils.hasEstimatedRadiographicMagnificationFactor(mValueAccessor);
            }

            /**
             * Returns the reciprocal of the estimated radiographic magnification factor, or {@code 1.0} if that
             * factor is zero.
             * @return the magnification factor
             */
            @Override
            public double getMagnificationFactor() {
                final double dicomValue = ImagingDicomUtils.getEstimatedRadiographicMagnificationFactor(mValueAccessor);
                // A factor of 0 returns 1 so that the division cannot produce infinity; for
                // example, a stored factor of 1.25 gives 0.8.
                return dicomValue == 0 ? 1 : 1.0 / dicomValue;
            }

            @Override
            public boolean hasValidUltrasoundRegion() {
                // The extractor is rebuilt on every call, and a region counts as valid only when
                // pixel spacing can be extracted from it.
                DicomUltrasoundRegionDataProvider dataProvider = new DicomUltrasoundRegionDataProvider(mValueAccessor);
                UltrasoundRegionPixelSpacingExtractor extractor = new UltrasoundRegionPixelSpacingExtractor(dataProvider);
                return extractor.getPixelSpacing() != null;
            }
        });
    }


}
