/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrcsrv;

/** The geometry of a loaded volume. */
public class VOLUME_DATA_PARAMS {
    public MATRIX44D Orientation = new MATRIX44D();
    public VECTOR3D Spacing = new VECTOR3D();
    public DIMENSION3D Dimension = new DIMENSION3D();

    public MATRIX44D getOrientation() {
        return Orientation;
    }

    public DIMENSION3D getDimention() {
        return Dimension;
    }
}
