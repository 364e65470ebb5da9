/*
 * Holds display shutter geometry (a rectangle, a circle and a polygon) together with the list of
 * shape names and an optional presentation value, and copies them to and from a DicomObject. The
 * geometry setters are independent of the shape list. A shape counts only through the has methods,
 * which need both its name in the list and its geometry set. createDisplayShutter fills a new
 * instance from the data set. writeToDicom writes back only the shapes that pass those checks,
 * numbering shape entries from 0. deleteFromDicom removes every tag the two methods use.
 */
package com.syrobex.lib.imaging;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DisplayShutter {
    public static final String RECTANGULAR = "RECTANGULAR";
    public static final String CIRCULAR = "CIRCULAR";
    public static final String POLYGONAL = "POLYGONAL";

    /**
     * This is a private copy of the shape names. getShutterShapes hands out a fresh copy, so
     * callers cannot change it.
     */
    private final List mShutterShapes;
    /**
     * This may be null. writeToDicom leaves the presentation element untouched when it is.
     */
    private Integer mPresentationValue;

    private Rectangle mRectangularShutter;
    /**
     * A null centre means no circle. mCircleRadius only has meaning once the centre is set.
     */
    private Point mCircleCentre;
    private int mCircleRadius;
    private List mPolygonalShutterVertices;

    /**
     * The collection is copied into a new ArrayList, so later changes to the caller's collection
     * do not affect the shutter. A null collection throws NullPointerException.
     */
    public DisplayShutter(Collection shutterShapes, Integer presentationValue) {
        mShutterShapes = new ArrayList(shutterShapes);
        mPresentationValue = presentationValue;
    }

    /**
     * The Rectangle and Point are copied into new objects. The vertex list is copied as a new list
     * holding the same elements. The radius is copied only when a centre exists.
     */
    public DisplayShutter(DisplayShutter other) {
        this(other.getShutterShapes(), other.getPresentationValue());
        if (other.mRectangularShutter != null) {
            mRectangularShutter = new Rectangle(other.mRectangularShutter);
        }
        if (other.mCircleCentre != null) {
            mCircleCentre = new Point(other.mCircleCentre);
            mCircleRadius = other.mCircleRadius;
        }
        if (other.mPolygonalShutterVertices != null) {
            mPolygonalShutterVertices = new ArrayList(other.mPolygonalShutterVertices);
        }
    }

    public void setPresentationValue(int presentationValue) {
        mPresentationValue = new Integer(presentationValue);
    }

    /**
     * @param leftVerticalEdge  Left vertical edge of rectangular shutter
     * @param rightVerticalEdge Right vertical edge of rectangular shutter
     * @param upperHorizontalEdge Upper horizontal edge of rectangular shutter
     * @param lowerHorizontalEdge Lower horizontal edge of rectangular shutter
     */
    public void setRectangularShutter(int leftVerticalEdge, int rightVerticalEdge,
            int upperHorizontalEdge, int lowerHorizontalEdge) {
        // The rectangle's origin is the left and upper edges, and its size is the absolute
        // difference of the edge pairs. For example, left 10, right 4, upper 0, lower 20 gives x
        // 10, width 6, height 20, and getRightVerticalEdge then returns 16.
        mRectangularShutter = new Rectangle(
                leftVerticalEdge,
                upperHorizontalEdge,
                Math.abs(rightVerticalEdge - leftVerticalEdge),
                Math.abs(lowerHorizontalEdge - upperHorizontalEdge)
        );
    }

    /**
     * @param centerX Center X of circular shutter
     * @param centerY Center Y of circular shutter
     * @param radius Radius of circular shutter
     */
    public void setCircularShutter(int centerX, int centerY, int radius) {
        mCircleCentre = new Point(centerX, centerY);
        mCircleRadius = radius;
    }

    /**
     * @param vertices List of vertex coordinates, two values per vertex
     */
    public void setPolygonalShutter(List vertices) {
        mPolygonalShutterVertices = new ArrayList(vertices);
    }

    public Point getCircleCentre() {
        return mCircleCentre;
    }

    public int getCircleRadius() {
        return mCircleRadius;
    }

    /**
     * @return  An empty list if there is no polygonal shutter
     */
    public List getPolygonalShutterVertices() {
        // Returns a new list on every call, so callers can modify the result freely.
        if (mPolygonalShutterVertices == null) return new ArrayList();

        return new ArrayList(mPolygonalShutterVertices);
    }

    public Integer getPresentationValue() {
        return mPresentationValue;
    }

    public Rectangle getRectangularShutter() {
        return mRectangularShutter;
    }

    public List getShutterShapes() {
        return new ArrayList(mShutterShapes);
    }

    /**
     * The edge getters require a rectangle to be set; with none, mRectangularShutter is null and
     * the call fails. Check hasRectangularShutter first.
     */
    public int getLeftVerticalEdge() {
        return (int) mRectangularShutter.getX();
    }

    public int getRightVerticalEdge() {
        // getMaxX is x plus width. For example, 10 + 6 gives 16.
        return (int) mRectangularShutter.getMaxX();
    }

    public int getUpperHorizontalEdge() {
        return (int) mRectangularShutter.getY();
    }

    public int getLowerHorizontalEdge() {
        return (int) mRectangularShutter.getMaxY();
    }

    public boolean hasRectangularShutter() {
        return mShutterShapes.contains(RECTANGULAR) && mRectangularShutter != null;
    }

    public boolean hasCircularShutter() {
        return mShutterShapes.contains(CIRCULAR) && mCircleCentre != null;
    }

    public boolean hasPolygonalShutter() {
        // At least two entries and an even count are required. For example, 6 values pass and 5
        // values fail.
        return mShutterShapes.contains(POLYGONAL) && mPolygonalShutterVertices != null
                && mPolygonalShutterVertices.size() > 1 && mPolygonalShutterVertices.size() % 2 == 0;
    }

    /**
     * @return null if no shutter is associated with this image
     */
    public static DisplayShutter createDisplayShutter(DicomObject dataSet) {
        int shutterShapesCount = dataSet.getSize(352);
        // With no shape entries there is no shutter, so the method returns null rather than an
        // empty instance.
        if (shutterShapesCount <= 0) return null;
        List shutterShapes = new ArrayList(shutterShapesCount);
        for (int i=0; i<shutterShapesCount; i++) {
            shutterShapes.add(dataSet.get(352, i));
        }
        Integer presentationValue = (Integer) dataSet.get(1377);

        DisplayShutter shutter= new DisplayShutter(shutterShapes, presentationValue);

        Integer leftEdge = (Integer) dataSet.get(353);
        Integer rightEdge = (Integer) dataSet.get(354);
        Integer upperEdge = (Integer) dataSet.get(355);
        Integer lowerEdge = (Integer) dataSet.get(356);
        // All four edges must be present; otherwise no rectangle is set.
        if (leftEdge != null && rightEdge != null && upperEdge != null && lowerEdge != null) {
            shutter.setRectangularShutter(leftEdge, rightEdge, upperEdge, lowerEdge);
        }

        // Exactly two centre values are needed. Value 0 is y and value 1 is x, matching the order
        // used in writeToDicom.
        if (dataSet.getSize(357) == 2) {
            Integer x = (Integer) dataSet.get(357, 1);
            Integer y = (Integer) dataSet.get(357, 0);
            Integer radius = (Integer) dataSet.get(358);
            if (x != null && y != null && radius != null) {
                shutter.setCircularShutter(x, y, radius);
            }
        }

        int verticesCount = dataSet.getSize(359);
        // Vertex values are stored as read, with no parity check. hasPolygonalShutter applies that
        // check later.
        if (verticesCount > 0) {
            List vertices = new ArrayList(verticesCount);
            for (int i=0; i<verticesCount; i++) {
                vertices.add(dataSet.get(359, i));
            }
            shutter.setPolygonalShutter(vertices);
        }

        return shutter;
    }

    public void writeToDicom(DicomObject dataSet) throws DicomException {
        // The counter gives the written shape entries consecutive positions. For example, with no
        // rectangle but a circle, CIRCULAR goes to position 0.
        int shutterIndex = 0;
        if (hasRectangularShutter()) {
            dataSet.set(352, RECTANGULAR, shutterIndex++);
            dataSet.set(353, new Integer(getLeftVerticalEdge()));
            dataSet.set(354, new Integer(getRightVerticalEdge()));
            dataSet.set(355, new Integer(getUpperHorizontalEdge()));
            dataSet.set(356, new Integer(getLowerHorizontalEdge()));
        }
        if (hasCircularShutter()) {
            dataSet.set(352, CIRCULAR, shutterIndex++);
            // The centre is written y first, then x, mirroring the order createDisplayShutter
            // reads.
            dataSet.set(357, new Integer(getCircleCentre().y), 0);
            dataSet.set(357, new Integer(getCircleCentre().x), 1);
            dataSet.set(358, new Integer(getCircleRadius()));
        }
        if (hasPolygonalShutter()) {
            dataSet.set(352, POLYGONAL, shutterIndex++);
            for (int i=0; i<mPolygonalShutterVertices.size(); i++) {
                dataSet.set(359, mPolygonalShutterVertices.get(i), i);
            }
        }
        if (mPresentationValue != null) {
            dataSet.set(1377, mPresentationValue);
        }
    }

    /**
     * The array lists every tag that createDisplayShutter reads and writeToDicom writes, including
     * the presentation value.
     */
    public static void deleteFromDicom(DicomObject dataSet) throws DicomException {
        Integer[] shutterTags = new Integer[] {
                352,
                353,
                354,
                355,
                356,
                357,
                358,
                359,
                1377
        };
        for (Integer tag : shutterTags) {
            dataSet.deleteItem(tag);
        }
    }
}
