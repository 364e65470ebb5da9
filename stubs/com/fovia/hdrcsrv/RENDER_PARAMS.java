/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrcsrv;

import java.util.Arrays;

/**
 * The parameters of a rendering. Mask tells which of them are set: each parameter has its bit, the
 * one getDifferingParams reports it under.
 */
public class RENDER_PARAMS {
    public int Mask;
    public int RenderType;
    public MATRIX44D Transform = new MATRIX44D();
    public float Zoom;
    public int Quality;
    public int DesiredFPS;
    public int RenderRangeMin;
    public int RenderRangeMax;
    public float SlabThickness;
    public int BackColor;
    public SIZE RenderImageSize = new SIZE();
    public int NumRenderingThreads;
    public int Flags;
    public int FlagsMask;
    private RENDER_RANGE_PARAMS[] mRenderRanges = new RENDER_RANGE_PARAMS[0];

    public void setRenderRanges(RENDER_RANGE_PARAMS[] renderRanges) {
        mRenderRanges = renderRanges;
    }

    /**
     * The mask bits of the parameters whose values differ from the other's.
     */
    public int getDifferingParams(RENDER_PARAMS other) {
        int diff = 0;
        diff |= RenderType != other.RenderType ? 0x1 : 0;
        diff |= !Transform.equals(other.Transform) ? 0x3e : 0;
        diff |= Zoom != other.Zoom ? 0x40 : 0;
        diff |= Quality != other.Quality ? 0x100 : 0;
        diff |= DesiredFPS != other.DesiredFPS ? 0x400 : 0;
        diff |= RenderRangeMin != other.RenderRangeMin || RenderRangeMax != other.RenderRangeMax ? 0x800 : 0;
        diff |= !sameRanges(mRenderRanges, other.mRenderRanges) ? 0x1000 : 0;
        diff |= SlabThickness != other.SlabThickness ? 0x4000 : 0;
        diff |= BackColor != other.BackColor ? 0x20000 : 0;
        diff |= RenderImageSize.cx != other.RenderImageSize.cx || RenderImageSize.cy != other.RenderImageSize.cy ? 0x1000000 : 0;
        diff |= NumRenderingThreads != other.NumRenderingThreads ? 0x2000000 : 0;
        return diff;
    }

    /**
     * The flags, among those either side sets, whose values differ.
     */
    public int getDifferingFlags(RENDER_PARAMS other) {
        return (Flags ^ other.Flags) & (FlagsMask | other.FlagsMask);
    }

    public RENDER_PARAMS ourClone() {
        RENDER_PARAMS copy = new RENDER_PARAMS();
        copy.Mask = Mask;
        copy.RenderType = RenderType;
        copy.Transform = new MATRIX44D(Transform);
        copy.Zoom = Zoom;
        copy.Quality = Quality;
        copy.DesiredFPS = DesiredFPS;
        copy.RenderRangeMin = RenderRangeMin;
        copy.RenderRangeMax = RenderRangeMax;
        copy.SlabThickness = SlabThickness;
        copy.BackColor = BackColor;
        copy.RenderImageSize = new SIZE();
        copy.RenderImageSize.cx = RenderImageSize.cx;
        copy.RenderImageSize.cy = RenderImageSize.cy;
        copy.NumRenderingThreads = NumRenderingThreads;
        copy.Flags = Flags;
        copy.FlagsMask = FlagsMask;
        copy.mRenderRanges = mRenderRanges.clone();
        return copy;
    }

    private static boolean sameRanges(RENDER_RANGE_PARAMS[] first, RENDER_RANGE_PARAMS[] second) {
        if (first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            RENDER_RANGE_PARAMS a = first[i];
            RENDER_RANGE_PARAMS b = second[i];
            if (a.Type != b.Type || a.Status != b.Status || a.iPnt != b.iPnt) {
                return false;
            }
            for (int j = 0; j < a.iPnt; j++) {
                COLORED_POINT p = a.aPnt[j];
                COLORED_POINT q = b.aPnt[j];
                if (!Arrays.equals(new int[] { p.x, p.y, p.y2, p.c, p.c2, p.lighting1, p.lighting2 },
                        new int[] { q.x, q.y, q.y2, q.c, q.c2, q.lighting1, q.lighting2 })) {
                    return false;
                }
            }
        }
        return true;
    }
}
