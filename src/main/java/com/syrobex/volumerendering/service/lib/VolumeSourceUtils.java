/*
 * Derives the values a volume is defined with from an image grid and patient transform: voxel
 * counts, orientation axes, voxel spacing, a bit depth and a pixel shift. reshiftImageData then
 * moves raw pixel values by that shift and clamps them into the non-negative short range. All
 * methods are static and stateless.
 */
package com.syrobex.volumerendering.service.lib;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.LinearTransform3D;
import com.syrobex.tools.lib.math.DoubleRange;

public class VolumeSourceUtils {

	/**
	 * Columns, rows, slices; each is narrowed to short.
	 */
	public static short[] getVolumeSize(ImageGrid imageGrid, int zSize) {
		return new short[] {
				(short) imageGrid.getNumberOfColumns(),
				(short) imageGrid.getNumberOfRows(),
				(short) zSize };
	}

	public static double[] getOrientation(LinearTransform3D patientTransform, int zSize) {
		Coordinate4D x = patientTransform.transformVector(Coordinate4D.X_VECTOR).normalizeSpatialLength();
		Coordinate4D y = patientTransform.transformVector(Coordinate4D.Y_VECTOR).normalizeSpatialLength();

		// Z is scaled to span from the first slice to the last: a 3 mm slice step over 100 slices
		// gives 297 mm, while x and y stay unit vectors.
		Coordinate4D z = patientTransform.transformVector(Coordinate4D.Z_VECTOR).multiply(zSize - 1);

		return new double[] {
				x.getX(),
				x.getY(),
				x.getZ(),

				y.getX(),
				y.getY(),
				y.getZ(),

				z.getX(),
				z.getY(),
				z.getZ()
		};
	}

	public static double[] getSpacing(LinearTransform3D patientTransform, ImageGrid imageGrid) {
		Coordinate4D zVector = patientTransform.transformVector(Coordinate4D.Z_VECTOR);

		return new double[] {
				imageGrid.getPixelRowVector().spatialLength(),
				imageGrid.getPixelColumnVector().spatialLength(),
				zVector.spatialLength()
		};
	}

	/**
	 * Example: maximum 3000 and headroom 100 give 3100, which needs 12 bits; a maximum of 500
	 * needs only 9 bits but is raised to the floor of 10.
	 */
	public static int getFoviaRelevantBits(DoubleRange valueRange, int headroom) {
		int max = (int) Math.ceil(valueRange.getMaximum() + headroom);

		return Math.max(10, getNumberOfBits(max));
	}

	public static int getFoviaBitsPerPixel() {
		return 16;
	}

	/**
	 * Example: a target shift of 1024 with a source shift of 0 gives an offset of 1024 for
	 * reshiftImageData.
	 */
	public static int getShiftFromSourceToFovia(SeriesHeader seriesHeader, ImageId imageId, int foviaPixelShift) {
		return foviaPixelShift - SeriesHeaderUtils.getPixelValueShift(seriesHeader, imageId);
	}

	public static int getNumberOfBits(int value) {
		// Length of the binary form: 1 for zero, 32 for any negative value.
		return Integer.toBinaryString(value).length();
	}

	public static void reshiftImageData(short[] imageData, int shiftOffset) {
		int value;

		for (int i = 0; i < imageData.length; i++) {
			// Masking reads each short as unsigned 0..65535, so 0xFFFF becomes 65535 rather than
			// -1.
			value = imageData[i] & 0xFFFF;
			value += shiftOffset;

			// Example: 1000 with an offset of -1024 gives -24, which clamps to 0; values above
			// 32767 clamp to 32767.
			if (value < 0) {
				value = 0;
			}

			if (value > 32767) {
				value = 32767;
			}

			imageData[i] = (short) value;
		}
	}

}
