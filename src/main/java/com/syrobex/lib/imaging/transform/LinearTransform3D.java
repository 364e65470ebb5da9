/*
 * An affine 3D transform held as a 5x5 Jama matrix together with its inverse, which is computed at
 * construction. The first three columns hold the x, y and z axes, and column 4 holds the
 * translation. Row and column 3 pass the t component through unchanged. A singular matrix fails
 * construction with TransformException, so every instance has a usable inverse. The getters return
 * copies, which keeps both matrices private to the instance.
 */
package com.syrobex.lib.imaging.transform;

import Jama.Matrix;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Represents a linear (affine) transform of 3D space to 3D space. Implemented as a 5x5 matrix; multiplying it with a
 * coordinate's matrix yields the transformed coordinate.
 */
public class LinearTransform3D {
	private static final int MATRIX_SIZE = 5;
	private static final int X_INDEX = 0;
	private static final int Y_INDEX = 1;
	private static final int Z_INDEX = 2;
	private static final int T_INDEX = 3;
	private static final int TRANSLATION_INDEX = 4;

	private Matrix mMatrix;
	private Matrix mInverse;

	public LinearTransform3D() {
		try {
			// All-null arguments leave the identity matrix, which always inverts, so the exception
			// is not expected here.
			initializeTransform3D(null, null, null, null);
		} catch (TransformException transformException) {
			RuntimeException exception = new RuntimeException("Unexpected TransformException "
					+ transformException.toString());
			exception.setStackTrace(transformException.getStackTrace());
			throw exception;
		}
	}

	public LinearTransform3D(Matrix matrix) throws TransformException {
		// The caller's matrix is copied, so later changes to it cannot desynchronise mMatrix from
		// mInverse.
		mMatrix = matrix.copy();
		setupInverse();
	}

	public Matrix getMatrix() {
		return mMatrix.copy();
	}

	public Matrix getInverseMatrix() {
		return mInverse.copy();
	}

	public LinearTransform3D(Coordinate4D translation, Coordinate4D xCoordAxis, Coordinate4D yCoordAxis,
			Coordinate4D zCoordAxis) throws TransformException {
		assert xCoordAxis != null;
		assert yCoordAxis != null;
		assert zCoordAxis != null;
		assert translation != null;
		initializeTransform3D(translation, xCoordAxis, yCoordAxis, zCoordAxis);
	}

	/**
	 * Creates a Transform3D from a translation and two axes. The third axis is the cross product of the two,
	 * normalized and multiplied by scale, so its direction depends on the handedness of the axes.
	 */
	public LinearTransform3D(Coordinate4D translation, Coordinate4D xCoordAxis, Coordinate4D yCoordAxis, double scale)
			throws TransformException {
		assert xCoordAxis != null;
		assert yCoordAxis != null;
		assert translation != null;
		assert scale > 0;
		// The third axis is x cross y. Example: x = (1,0,0) and y = (0,1,0) give a z axis along +z
		// scaled by scale.
		Coordinate4D zCoordAxis = xCoordAxis.cross(yCoordAxis);
		zCoordAxis.normalizeSpatialLength();
		zCoordAxis.timesEquals(scale);
		initializeTransform3D(translation, xCoordAxis, yCoordAxis, zCoordAxis);
	}

	private void initializeTransform3D(Coordinate4D translation, Coordinate4D xCoordAxis, Coordinate4D yCoordAxis,
			Coordinate4D zCoordAxis) throws TransformException {
		setupMatrix(translation, xCoordAxis, yCoordAxis, zCoordAxis);
		setupInverse();
	}

	private void setupMatrix(Coordinate4D translation, Coordinate4D xCoordAxis, Coordinate4D yCoordAxis,
			Coordinate4D zCoordAxis) {
		mMatrix = Matrix.identity(MATRIX_SIZE, MATRIX_SIZE);
		if (xCoordAxis == null || yCoordAxis == null || zCoordAxis == null || translation == null) {
			return;
		}
		// Each axis column receives all five entries of the coordinate's matrix, so rows 3 and 4
		// are cleared afterwards.
		mMatrix.setMatrix(X_INDEX, TRANSLATION_INDEX, X_INDEX, X_INDEX, xCoordAxis.getMatrix());
		mMatrix.setMatrix(X_INDEX, TRANSLATION_INDEX, Y_INDEX, Y_INDEX, yCoordAxis.getMatrix());
		mMatrix.setMatrix(X_INDEX, TRANSLATION_INDEX, Z_INDEX, Z_INDEX, zCoordAxis.getMatrix());
		mMatrix.setMatrix(X_INDEX, TRANSLATION_INDEX, TRANSLATION_INDEX, TRANSLATION_INDEX, translation.getMatrix());
		for (int index = 0; index < MATRIX_SIZE; ++index) {
			// Rows 3 and 4 become unit rows, keeping t unchanged and the homogeneous row fixed.
			if (index != T_INDEX) {
				mMatrix.set(T_INDEX, index, 0.0);
			}
			if (index != TRANSLATION_INDEX) {
				mMatrix.set(TRANSLATION_INDEX, index, 0.0);
			}
		}
	}

	private void setupInverse() throws TransformException {
		try {
			// Jama raises a RuntimeException for a singular matrix. It is wrapped as a checked
			// TransformException and keeps the original stack trace.
			mInverse = mMatrix.inverse();
		} catch (RuntimeException runtimeException) {
			TransformException exception = new TransformException("Error inverting matrix: "
					+ runtimeException.toString());
			exception.setStackTrace(runtimeException.getStackTrace());
			throw exception;
		}
	}

	public Coordinate4D transform(Coordinate4D coordinate4D) {
		Matrix transformed = mMatrix.times(coordinate4D.getMatrix());
		return new Coordinate4D(transformed);
	}

	public Coordinate4D transformVector(Coordinate4D coordinate4D) {
		// Subtracting the image of the zero coordinate cancels the translation, leaving only the
		// axis part applied to the vector.
		Coordinate4D zero = transform(Coordinate4D.ZERO_COORD);
		Coordinate4D transformedVector = transform(coordinate4D).minus(zero);
		return transformedVector;
	}

	public Coordinate4D inverseTransform(Coordinate4D coordinate4D) {
		Matrix transformed = mInverse.times(coordinate4D.getMatrix());
		return new Coordinate4D(transformed);
	}

	public String toString() {
		StringWriter writer = new StringWriter();
		mMatrix.print(new PrintWriter(writer), 10, 4);
		return writer.toString();
	}
}
