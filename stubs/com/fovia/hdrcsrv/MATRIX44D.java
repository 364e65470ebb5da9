/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrcsrv;

/** A transform held as its x, y and z axis vectors and its offset. */
public class MATRIX44D {
    private VECTOR3D mX = new VECTOR3D(1, 0, 0);
    private VECTOR3D mY = new VECTOR3D(0, 1, 0);
    private VECTOR3D mZ = new VECTOR3D(0, 0, 1);
    private VECTOR3D mOffset = new VECTOR3D();

    public MATRIX44D() {
    }

    public MATRIX44D(MATRIX44D other) {
        mX = new VECTOR3D(other.mX);
        mY = new VECTOR3D(other.mY);
        mZ = new VECTOR3D(other.mZ);
        mOffset = new VECTOR3D(other.mOffset);
    }

    public VECTOR3D getXVector() {
        return new VECTOR3D(mX);
    }

    public VECTOR3D getYVector() {
        return new VECTOR3D(mY);
    }

    public VECTOR3D getZVector() {
        return new VECTOR3D(mZ);
    }

    public void setXVector(VECTOR3D x) {
        mX = new VECTOR3D(x);
    }

    public void setYVector(VECTOR3D y) {
        mY = new VECTOR3D(y);
    }

    public void setZVector(VECTOR3D z) {
        mZ = new VECTOR3D(z);
    }

    public void setOffsetVector(VECTOR3D offset) {
        mOffset = new VECTOR3D(offset);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MATRIX44D)) {
            return false;
        }
        MATRIX44D other = (MATRIX44D) obj;
        return mX.equals(other.mX) && mY.equals(other.mY) && mZ.equals(other.mZ) && mOffset.equals(other.mOffset);
    }

    public int hashCode() {
        return mX.hashCode() ^ mY.hashCode() ^ mZ.hashCode() ^ mOffset.hashCode();
    }
}
