/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrcsrv;

/** A transfer function curve: its type, status and first iPnt points. */
public class RENDER_RANGE_PARAMS {
    public static final int MAX_POINTS = 256;

    public int Type;
    public int Status;
    public int iPnt;
    public COLORED_POINT[] aPnt = new COLORED_POINT[MAX_POINTS];

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getIPnt() {
        return iPnt;
    }

    public void setIPnt(int count) {
        iPnt = count;
    }
}
