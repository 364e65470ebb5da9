/*
 * Static helpers that turn the rendering server's types into client imaging types and back. A
 * rendered VOLVISIMAGE becomes a BufferedImage or a short array, with a byte order that depends on
 * the path taken, and drawImage paints it, inverted if asked. getVolumeRenderParameters combines
 * view settings, an image grid and a data provider into a 4x4 placement matrix and a clipped slab
 * thickness, using the slab and offset helpers below. getFoviaShift and
 * getFoviaNormalizedPixelValueTransform derive a value shift and the matching pixel-to-normalised
 * mapping.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import DataStructures.CollectionUtilities;

import Jama.Matrix;

import com.fovia.hdrcext.JNICalls;
import com.fovia.hdrcsrv.VECTOR3D;
import com.fovia.hdrcsrv.VOLVISIMAGE;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.transform.BoundedPlane;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.math.DoubleRange;
import com.syrobex.volumerendering.lib.client.VolumeRenderDataProvider;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.awt.image.RescaleOp;
import java.util.Map;

public class FoviaUtils {
	private static final int MAX_15_BIT_VALUE = (Short.MAX_VALUE / 2) * 2 + 1;

	public static Coordinate4D coordinate4D(VECTOR3D v) {
		return new Coordinate4D(v.getX(), v.getY(), v.getZ());
	}

	/**
	 * Rounds up to a multiple of 16, then raises anything below 48 to 48: 100 becomes 112, and 30
	 * becomes 32 and then 48. A negative size has a non-positive remainder, so it skips rounding
	 * and ends at 48.
	 */
	private static int getSize16(int size) {
		int result = size;
		if (result % 16 > 0)
			result += (16 - (result % 16));
		if (result < 48)
			result = 48;
		return result;
	}

	public static Dimension getDimension16(Dimension dim) {
		return new Dimension(getSize16(dim.width), getSize16(dim.height));
	}

	/**
	 * The map from getRenderTypeMap is inverted so that the filter type becomes the key, and it is
	 * rebuilt on every call. A filter type with no entry gives null, and unboxing that null throws
	 * a NullPointerException.
	 */
	public static int getFoviaRenderType(FilterType filterType) {
		if (filterType == FilterType.UNSPECIFIED)
			throw new IllegalArgumentException("Cannot accept an unknown render type");
		Map map = CollectionUtilities.inverseMap(getRenderTypeMap());
		return (Integer)map.get(filterType);
	}

	/**
	 * Arguments alternate key and value: each Integer is the server's render-type code for the
	 * FilterType that follows it.
	 */
	private static Map getRenderTypeMap() {
		return CollectionUtilities.finalMap(Integer.valueOf(2048), FilterType.MPR_MIP,
				Integer.valueOf(32768), FilterType.MPR_MINIP, Integer.valueOf(16384),
				FilterType.MPR_AVERAGE, Integer.valueOf(128), FilterType.VIEW3D_PARALLEL,
				Integer.valueOf(256), FilterType.VIEW3D_PERSPECTIVE);
	}

	public static void setColumnCoordinate4D(Coordinate4D coordinate, Matrix matrix, int column) {
		matrix.set(0, column, coordinate.getX());
		matrix.set(1, column, coordinate.getY());
		matrix.set(2, column, coordinate.getZ());
	}

	/**
	 * Columns 0 to 3 hold the row, column and slice vectors and the offset, so the top three rows
	 * map (i, j, k, 1) to i*row + j*column + k*slice + offset. The bottom row keeps the zeros of a
	 * new Jama matrix.
	 */
	public static Matrix getTransformMatrix(Coordinate4D rowVector, Coordinate4D columnVector,
			Coordinate4D sliceVector, Coordinate4D offset) {
		Matrix result = new Matrix(4, 4);
		setColumnCoordinate4D(rowVector, result, 0);
		setColumnCoordinate4D(columnVector, result, 1);
		setColumnCoordinate4D(sliceVector, result, 2);
		setColumnCoordinate4D(offset, result, 3);
		return result;
	}

	/**
	 * Each half of the slab is clipped to the room left before the first or the last slice. For
	 * example, thickness 10 with distances 2 and 8 gives min(2, 5) + min(8, 5) = 7.
	 */
	public static double computeSlabThickness(double slabThickness, double distToFirstSlice, double distToLastSlice) {
		double half = slabThickness / 2.0;
		return Math.min(distToFirstSlice, half) + Math.min(distToLastSlice, half);
	}

	/**
	 * Moves back along the slice vector by the first-side term of computeSlabThickness: thickness
	 * 10 and distance 2 give the slice vector times -2.
	 */
	public static Coordinate4D getAdjustmentForSymmetricSlabbing(double slabThickness, double distanceToFirstSlice,
			Coordinate4D sliceVector) {
		double adjustment = -Math.min(distanceToFirstSlice, slabThickness / 2.0);
		return sliceVector.times(adjustment);
	}

	public static void drawImage(Graphics2D g2d, BufferedImage image, AffineTransform transform, boolean inverted) {
		// The inversion maps each sample v to max - v, where max is 65535 for 16-bit grey and 255 otherwise.
		RescaleOp op = new RescaleOp(-1F,
				image != null && image.getType() == BufferedImage.TYPE_USHORT_GRAY ? 65535F : 255F, null);
		if (inverted)
			image = op.filter(image, null);
		g2d.drawRenderedImage(image, transform);
	}

	/**
	 * Returns null for a missing image, a missing data buffer, or an unsupported image type or size.
	 * Callers must handle null.
	 */
	public static BufferedImage extractBufferedImage(VOLVISIMAGE renderedImage) {
		if (renderedImage == null || renderedImage.Data == null) {
			DebugManager.getDefault().printWarning("Got a NULL image from Fovia rendering server");
			return null;
		} else
			return buildBufferedImage(renderedImage);
	}

	/**
	 * The case labels are the BufferedImage type constants: 10 is TYPE_BYTE_GRAY, 5 is
	 * TYPE_3BYTE_BGR and 11 is TYPE_USHORT_GRAY. The raster is newly allocated and zero-filled, so
	 * any sample not written stays 0.
	 */
	private static void copyPixelData(VOLVISIMAGE renderedImage, BufferedImage bufferedImage) {
		DataBuffer dataBuffer = bufferedImage.getRaster().getDataBuffer();
		switch (bufferedImage.getType()) {
			case 10:
			case 5:
				DataBufferByte byteDataBuffer = (DataBufferByte)dataBuffer;
				byte imagePixels[] = byteDataBuffer.getData();
				byte result[] = renderedImage.Data;
				// Compression type 0 is copied byte for byte, so Data must hold at least as many
				// bytes as the raster. Type 2 goes to the native JPEG decoder. Any other type
				// leaves the pixels at 0.
				if (renderedImage.CompressionType == 0)
					System.arraycopy(result, 0, imagePixels, 0, imagePixels.length);
				else
				if (renderedImage.CompressionType == 2) {
					// only decompress when the data starts with the JPEG SOI marker
					if ((result[0] & 0xff) == 255 && (result[1] & 0xff) == 216) {
						JNICalls.decompressJPEG8(imagePixels, imagePixels.length, result, result.length);
					}
				}
				break;

			case 11:
				DataBufferUShort shortDataBuffer = (DataBufferUShort)dataBuffer;
				short shortDataArray[] = shortDataBuffer.getData();
				byte bytes[] = renderedImage.Data;
				int i = 0;
				// Samples arrive high byte first, so bytes 0x12, 0x34 give 0x1234. The sign
				// extension of a high byte such as 0xFF is cut off by the narrowing in the
				// compound assignment, so 0xFF, 0x00 gives 0xFF00.
				while (i < shortDataArray.length) {
					int lo = bytes[i * 2 + 1] & 0xff;
					int hi = bytes[i * 2 + 0] << 8;
					shortDataArray[i] = (short)lo;
					shortDataArray[i] |= hi;
					i++;
				}
				break;
		}
	}

	private static BufferedImage buildBufferedImage(VOLVISIMAGE renderedImage) {
		BufferedImage bufferedImage = null;
		int width = renderedImage.Width;
		int height = renderedImage.Height;
		int imageType = renderedImage.Type;
		// Codes 257, 514 and 1027 select 8-bit grey, 16-bit grey and 3-byte BGR. Any other code
		// returns null before anything is allocated.
		switch (imageType) {
			case 257:
				imageType = BufferedImage.TYPE_BYTE_GRAY;
				break;

			case 514:
				imageType = BufferedImage.TYPE_USHORT_GRAY;
				break;
			case 1027:
				imageType = BufferedImage.TYPE_3BYTE_BGR;
				break;
			default:
				return null;
		}

		// an image that cannot be allocated gives null
		try {
			bufferedImage = new BufferedImage(width, height, imageType);
		} catch (Exception e) {
			return null;
		}
		copyPixelData(renderedImage, bufferedImage);
		return bufferedImage;
	}

	public static int getFoviaShift(DoubleRange tmpOrigRange2, int rescaleSlope) {
		return getFoviaShift(tmpOrigRange2, rescaleSlope, true);
	}

	/**
	 * With high precision, a maximum (minus the slope) that needs more than 15 bits gives 32767
	 * minus that maximum. Failing that, a width needing more than 15 bits gives 16383. In every
	 * other case a negative minimum (minus the slope) is shifted up to 0, and a non-negative one
	 * gives 0. Example: a range of -1024 to 3071, slope 0 and width 4095 needs 12 bits each way,
	 * so the shift is 1024. A maximum of 40000 needs 16 bits and gives -7233.
	 */
	public static int getFoviaShift(DoubleRange tmpOrigRange2,
			int rescaleSlope, boolean isHighPrecisionRequest) {
		int origMax = (int)Math.ceil(tmpOrigRange2.getWidth());
		int tmpOrigB = (int)Math.ceil(tmpOrigRange2.getMinimum()) - rescaleSlope;
		int tmpOrigA = (int)Math.ceil(tmpOrigRange2.getMaximum()) - rescaleSlope;
		if (isHighPrecisionRequest)
			if (getNumberOfBits(tmpOrigA) > 15)
				return Short.MAX_VALUE - tmpOrigA;
			else
			if (getNumberOfBits(origMax) > 15)
				return Short.MAX_VALUE / 2;
		if (tmpOrigB < 0)
			return -tmpOrigB;
		else
			return 0;
	}

	/**
	 * Copies the overlap of the rendered image and the target size into arrayData, whose rows are
	 * resultImageDimension.width * samplesPerPixel long. Type 514 reads two bytes per sample with
	 * the low byte first, so inPos 3 reads byte 6 as low and byte 7 as high. Other types read one
	 * unsigned byte per sample.
	 */
	public static void copyPixelData(VOLVISIMAGE renderedImage, Dimension resultImageDimension, short arrayData[],
			int samplesPerPixel) {
		int row = 0;
		do {
			if (row >= resultImageDimension.getHeight() || row >= renderedImage.getHeight())
				break;
			for (int col = 0; col < resultImageDimension.getWidth() * samplesPerPixel
					&& col < renderedImage.getWidth() * samplesPerPixel; col++) {
				int outPos = (row * resultImageDimension.width * samplesPerPixel) + col;
				int inPos = (row * renderedImage.getWidth() * samplesPerPixel) + col;
				if (renderedImage.Type == 514) {
					int lsb = renderedImage.Data[2 * inPos] & 0xff;
					int msb = (renderedImage.Data[2 * inPos + 1] & 0xff) << 8;
					short value = (short)((lsb | msb) & 0xffff);
					arrayData[outPos] = value;
				} else {
					arrayData[outPos] = (short)(renderedImage.Data[inPos] & 0xff);
				}
			}
			row++;
		} while (true);
	}

	public static VolumeRenderParameters getVolumeRenderParameters(VolumeRenderDataProvider sender, Object volume,
			ImageGrid grid, ViewParams viewParams, Object boundsWithLUT) {
		// A null viewParams gets identity settings: zoom 1, no rotation, pan or flips, not
		// inverted, and no window level.
		if (viewParams == null)
			viewParams = new ViewParams() {
				private final double mZoomFactor = 1.0;
				private final double mRotationAngle = 0.0;
				private final double mPanX = 0.0;
				private final double mPanY = 0.0;
				private final WindowLevel mWindowLevel = null;
				private final boolean mInverted = false;
				private final boolean mFlipX = false;
				private final boolean mFlipY = false;

				@Override
				public double getZoomFactor() {
					return mZoomFactor;
				}

				@Override
				public double getRotationAngle() {
					return mRotationAngle;
				}

				@Override
				public double getPanX() {
					return mPanX;
				}

				@Override
				public double getPanY() {
					return mPanY;
				}

				@Override
				public WindowLevel getWindowLevel() {
					return mWindowLevel;
				}

				@Override
				public boolean getInverted() {
					return mInverted;
				}

				@Override
				public boolean getFlipX() {
					return mFlipX;
				}

				@Override
				public boolean getFlipY() {
					return mFlipY;
				}
			};

		// The edge vectors are made unit length, flipped by sign, then rotated about the plane
		// normal by the negated angle. The pan in getOffset uses the grid's raw pixel vectors, so
		// flips and rotation do not affect it.
		Coordinate4D widthEdgeVector = grid.getPixelRowVector().normalizeSpatialLength();
		Coordinate4D heightEdgeVector = grid.getPixelColumnVector().normalizeSpatialLength();
		if (viewParams.getFlipX())
			widthEdgeVector = widthEdgeVector.times(-1D);
		if (viewParams.getFlipY())
			heightEdgeVector = heightEdgeVector.times(-1D);
		double rotationAngleDegrees = viewParams.getRotationAngle();
		if (rotationAngleDegrees != 0.0D) {
			Coordinate4D normal = grid.getImageBoundedPlane().getNormal();
			widthEdgeVector = Coordinate4D.rotateVector(widthEdgeVector, normal, -rotationAngleDegrees);
			heightEdgeVector = Coordinate4D.rotateVector(heightEdgeVector, normal, -rotationAngleDegrees);
		}

		double slabThickness = sender.getSlabThickness();
		double distanceToFirstSlice = sender.getDistanceToFirstSlice(volume);
		double distanceToLastSlice = sender.getDistanceToLastSlice(volume);
		double fixedSlabThickness = computeSlabThickness(slabThickness, distanceToFirstSlice, distanceToLastSlice);

		Coordinate4D sliceVector = sender.getSliceVector();
		Coordinate4D adjustment = getAdjustmentForSymmetricSlabbing(slabThickness, distanceToFirstSlice, sliceVector);
		Coordinate4D offset = getOffset(grid, viewParams, adjustment);
		// A grid without a bounded plane makes the whole call return null.
		if (offset == null)
			return null;
		Matrix transformMatrix = getTransformMatrix(widthEdgeVector, heightEdgeVector, sliceVector, offset);

		return new VolumeRenderParameters(transformMatrix, viewParams.getZoomFactor(), fixedSlabThickness,
				sender.getFilterType(), viewParams.getWindowLevel(), viewParams.getInverted(),
				sender.getTransferFunction(), boundsWithLUT);
	}

	/**
	 * Starts from the plane's midpoint, adds the slab adjustment, then moves by -panX pixel row
	 * vectors and -panY pixel column vectors. For example, panX 2 subtracts twice the pixel row
	 * vector.
	 */
	private static Coordinate4D getOffset(ImageGrid imageGrid, ViewParams viewParams, Coordinate4D adjustment) {
		BoundedPlane imageBoundedPlane = imageGrid.getImageBoundedPlane();
		if (imageBoundedPlane == null)
			return null;
		Coordinate4D offset = imageBoundedPlane.getMidpoint().add(adjustment);

		Coordinate4D pixelRowVec = imageGrid.getPixelRowVector();
		Coordinate4D rowOffsetVec = pixelRowVec.times(-viewParams.getPanX());

		Coordinate4D pixelColVec = imageGrid.getPixelColumnVector();
		Coordinate4D colOffsetVec = pixelColVec.times(-viewParams.getPanY());

		offset = offset.add(rowOffsetVec).add(colOffsetVec);
		return offset;
	}

	/**
	 * Because beta = offset - alpha * (pixelValueSlope - shift), the result maps v to pixToNorm(v
	 * - pixelValueSlope + shift). Example: slope 0 and shift 1024 give offsetPatient -1024, so
	 * beta = offset + 1024 * alpha.
	 */
	public static LinearTransform1D getFoviaNormalizedPixelValueTransform(LinearTransform1D pixToNorm,
			int pixelValueSlope, int shift) {
		int offsetPatient = (pixelValueSlope - shift);
		double alpha = pixToNorm.getScale();
		double beta = pixToNorm.getOffset() - alpha * offsetPatient;
		try {
			return new LinearTransform1D(alpha, beta);
		} catch (TransformException e) {
			throw new IllegalStateException("Failed to create pixel-to-normalized transform with scale = " + alpha
					+ " and offset " + beta + ": " + e);
		}
	}

	/**
	 * Counts the digits of the two's-complement binary form: 0 gives 1, 3071 gives 12 and 32768
	 * gives 16. Any negative value gives 32, so getFoviaShift treats it as needing more than 15
	 * bits.
	 */
	public static int getNumberOfBits(int i) {
		return Integer.toBinaryString(i).length();
	}
}
