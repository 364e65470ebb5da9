/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrcsrv;

/** A point of a transfer function curve: its value x, opacities y and y2, colours and lighting. */
public class COLORED_POINT {
    public int x;
    public int y;
    public int y2;
    public int c;
    public int c2;
    public int lighting1;
    public int lighting2;
}
