/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrcsrv;

/** A vector in space. */
public class VECTOR3D {
    public double x;
    public double y;
    public double z;

    public VECTOR3D() {
    }

    public VECTOR3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public VECTOR3D(VECTOR3D other) {
        this(other.x, other.y, other.z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public VECTOR3D add(VECTOR3D other) {
        return new VECTOR3D(x + other.x, y + other.y, z + other.z);
    }

    public VECTOR3D sub(VECTOR3D other) {
        return new VECTOR3D(x - other.x, y - other.y, z - other.z);
    }

    public VECTOR3D scale(double factor) {
        return new VECTOR3D(x * factor, y * factor, z * factor);
    }

    /** Makes this vector of length 1; a zero vector stays as it is. */
    public void normalize() {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length != 0) {
            x /= length;
            y /= length;
            z /= length;
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof VECTOR3D && ((VECTOR3D) obj).x == x && ((VECTOR3D) obj).y == y && ((VECTOR3D) obj).z == z;
    }

    public int hashCode() {
        return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }
}
