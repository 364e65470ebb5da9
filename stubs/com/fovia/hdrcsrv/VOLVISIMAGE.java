/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrcsrv;

/** A rendered image: its size, pixel type, compression and bytes. */
public class VOLVISIMAGE {
    public int Width;
    public int Height;
    public int Type;
    public int CompressionType;
    public byte[] Data;

    public int getWidth() {
        return Width;
    }

    public int getHeight() {
        return Height;
    }
}
