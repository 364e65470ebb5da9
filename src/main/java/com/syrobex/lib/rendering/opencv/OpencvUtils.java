package com.syrobex.lib.rendering.opencv;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.InterpolationNearest;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Moves pixels between Java rasters (8 or 16 bit unsigned samples) and OpenCV matrices.
 */
public class OpencvUtils {

	/**
	 * A matrix whose native data the caller frees with delete() once done.
	 */
	public static class ReleasableMat extends Mat {
		public ReleasableMat(int rows, int cols, int type) {
			super(rows, cols, type);
		}

		public void delete() {
			release();
		}
	}

	/** The region of the raster as a matrix of the same sample type and bands. */
	public static ReleasableMat buildSourceImage(Raster source, Rectangle srcRect) {
		ReleasableMat mat = createMat(source, srcRect);
		// getPixels returns the samples pixel by pixel and row by row with the bands interleaved,
		// which is the layout of a multi-channel matrix, so one put fills it.
		int[] pixels = source.getPixels(srcRect.x, srcRect.y, srcRect.width, srcRect.height, (int[]) null);
		if (isByteData(source)) {
			byte[] data = new byte[pixels.length];
			for (int i = 0; i < pixels.length; i++) {
				// Only the low 8 bits are kept, and CV_8U reads them as unsigned. A sample of 200
				// becomes byte -56 here and is read back as 200.
				data[i] = (byte) pixels[i];
			}
			mat.put(0, 0, data);
		} else {
			short[] data = new short[pixels.length];
			for (int i = 0; i < pixels.length; i++) {
				// Samples above 32767 become negative shorts, but CV_16U reads them as unsigned.
				// For example, 65535 is stored as -1.
				data[i] = (short) pixels[i];
			}
			mat.put(0, 0, data);
		}
		return mat;
	}

	/** An empty matrix the size of the region, of the raster's sample type and bands. */
	public static ReleasableMat createMatLikeRaster(Raster raster, Rectangle rect) {
		return createMat(raster, rect);
	}

	public static void copyToDestinationRaster(WritableRaster dest, Rectangle destRect, Mat mat) {
		// The matrix must hold at least this many samples: the region width times its height times
		// the raster's bands.
		int[] pixels = new int[destRect.width * destRect.height * dest.getNumBands()];
		if (isByteData(dest)) {
			byte[] data = new byte[pixels.length];
			mat.get(0, 0, data);
			for (int i = 0; i < pixels.length; i++) {
				// The mask undoes Java's sign extension, so byte -56 becomes 200.
				pixels[i] = data[i] & 0xFF;
			}
		} else {
			short[] data = new short[pixels.length];
			mat.get(0, 0, data);
			for (int i = 0; i < pixels.length; i++) {
				// The mask undoes Java's sign extension, so short -1 becomes 65535.
				pixels[i] = data[i] & 0xFFFF;
			}
		}
		dest.setPixels(destRect.x, destRect.y, destRect.width, destRect.height, pixels);
	}

	public static int getOpencvInterpolation(Interpolation interpolation) {
		if (interpolation instanceof InterpolationNearest) {
			return Imgproc.INTER_NEAREST;
		}
		// Any interpolation other than nearest and bilinear maps to cubic.
		return interpolation instanceof InterpolationBilinear ? Imgproc.INTER_LINEAR : Imgproc.INTER_CUBIC;
	}

	/** The 2 by 3 matrix of the transform, as warpAffine takes it. */
	public static ReleasableMat buildOpencvTransform(AffineTransform transform) {
		double[] matrix = new double[6];
		transform.getMatrix(matrix);
		ReleasableMat mat = new ReleasableMat(2, 3, CvType.CV_64F);
		// getMatrix fills the array column by column (m00, m10, m01, m11, m02, m12), while OpenCV
		// wants rows, so the entries are reordered into [m00 m01 m02; m10 m11 m12].
		mat.put(0, 0, matrix[0], matrix[2], matrix[4], matrix[1], matrix[3], matrix[5]);
		return mat;
	}

	private static ReleasableMat createMat(Raster raster, Rectangle rect) {
		// Every sample type other than byte is treated as 16 bit unsigned.
		int depth = isByteData(raster) ? CvType.CV_8U : CvType.CV_16U;
		// Rows come from the height and columns from the width.
		return new ReleasableMat(rect.height, rect.width, CvType.makeType(depth, raster.getNumBands()));
	}

	private static boolean isByteData(Raster raster) {
		return raster.getSampleModel().getDataType() == DataBuffer.TYPE_BYTE;
	}
}
