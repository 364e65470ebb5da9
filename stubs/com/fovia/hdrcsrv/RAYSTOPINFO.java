/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrcsrv;

/** Where a ray shot into the volume stopped. */
public class RAYSTOPINFO {
    /** Whether the ray met the volume, and where, in the volume's coordinates. */
    public boolean Hit;
    public VECTOR3D StopPoint = new VECTOR3D();
}
