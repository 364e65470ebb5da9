/*
 * Describes one frame of a bitmap overlay. Number, frame index, type, size and origin are fixed at
 * construction. General text and region statistics are optional and are set later through the two
 * init methods. Until an init method runs, its fields read as null, and calling it again
 * overwrites all three values of its group, including with nulls.
 */
package com.syrobex.lib.imaging;

import java.awt.Dimension;
import java.awt.Point;

public class BitmapOverlayDescriptor {
    private final int mOverlayNumber;
    private final int mOverlayFrameIndex;
    private final String mOverlayType;
    private final Dimension mOverlayDimension;
    private final Point mOverlayOrigin;
    private String mOverlayDescription;
    private String mOverlaySubtype;
    private String mOverlayLabel;
    /**
     * Boxed types let a missing statistic read as null rather than as a misleading zero.
     */
    private Integer mOverlayRoiArea;
    private Double mOverlayRoiMean;
    private Double mOverlayRoiStandardDeviation;

    /**
     * BitmapOverlays.extractOverlayFrameData multiplies the dimension's width by its height to get
     * bits per frame and multiplies that by the frame index to find the frame start, so dimension
     * must be non-null there.
     */
    public BitmapOverlayDescriptor(int overlayNumber, int overlayFrameIndex, String overlayType, Dimension dimension, Point origin) {
        mOverlayNumber = overlayNumber;
        mOverlayFrameIndex = overlayFrameIndex;
        mOverlayType = overlayType;
        mOverlayDimension = dimension;
        mOverlayOrigin = origin;
    }

    public void initStatisticalRoiParameters(Integer area, Double mean, Double std) {
        mOverlayRoiArea = area;
        mOverlayRoiMean = mean;
        mOverlayRoiStandardDeviation = std;
    }

    public void initGeneralInfo(String description, String subtype, String label) {
        mOverlayDescription = description;
        mOverlaySubtype = subtype;
        mOverlayLabel = label;
    }

    public int getOverlayNumber() {
        return mOverlayNumber;
    }

    public int getOverlayFrameIndex() {
        return mOverlayFrameIndex;
    }

    public Dimension getOverlayDimension() {
        return mOverlayDimension;
    }

    public Point getOverlayOrigin() {
        return mOverlayOrigin;
    }

    public String getOverlayType() {
        return mOverlayType;
    }

    public String getOverlayDescription() {
        return mOverlayDescription;
    }

    public String getOverlaySubtype() {
        return mOverlaySubtype;
    }

    public String getOverlayLabel() {
        return mOverlayLabel;
    }

    public Integer getOverlayRoiArea() {
        return mOverlayRoiArea;
    }

    public Double getOverlayRoiMean() {
        return mOverlayRoiMean;
    }

    public Double getOverlayRoiStandardDeviation() {
        return mOverlayRoiStandardDeviation;
    }
}
