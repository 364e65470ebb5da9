/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrcsrv;

/** The number of samples of a volume along each axis. */
public class DIMENSION3D {
    public int x;
    public int y;
    public int z;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
