/*
 * Holds one or more closed polygons in slice coordinates, fills them on screen and writes them to
 * DICOM as polylines. The constructor clones every point into an unmodifiable list and computes
 * the bounding corner points once. Drawing maps each point to screen space, builds a non-zero
 * winding Area with PolygonSimplifier.createArea and hands it to the DrawStrategy. The area is a
 * shoelace sum over each polygon, added across all polygons.
 */
package com.syrobex.lib.rendering.renderableobject;

import DataStructures.CollectionUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.rendering.SliceToScreenConverter;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * A polygonal region is like a Polyline, except that it is closed and assume to define a simply connected area
 * - no holes, no disconnect parts of the area.
 * 
 * Currently does not handle being moved or resized.
 */
public class PolygonalRegion extends RenderableObject {
    /**
     * Applied to every point of every polygon so the region keeps its own Point2D copies.
     */
    private static final Transformer CLONE_POINT2D = new Transformer() {
        public Object transform(Object object) {
            return ((Point2D) object).clone();
        }
    };
    /**
     * Opacity of the default fill, so what lies beneath stays visible through a 25% opaque colour.
     */
    private static final float ALPHA = 0.25f;

    /**
     * Each element is a List of Point2D in slice coordinates; the outer list is wrapped as
     * unmodifiable.
     */
    private final List mPointsOfPolygons;
    /**
     * Minimum and maximum x and y over all points, set once by initializeCornerPoints; with no
     * points they keep Double.MAX_VALUE and -Double.MAX_VALUE.
     */
    private final Point2D mTopLeft = new Point2D.Double();
    private final Point2D mBottomRight = new Point2D.Double();

    private final DrawStrategy mDrawStrategy;

    public PolygonalRegion (List polygons) {
        this (polygons, new DrawStrategy() {
            public void draw(Graphics2D g, Shape shape, double scaleFactor) {
                // The original composite is restored afterwards so later drawing on the same
                // Graphics2D is not made transparent.
                Composite originalComposite = g.getComposite();
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ALPHA));
                g.fill(shape);
                g.setComposite(originalComposite);
            }
        });
    }

    public PolygonalRegion(List polygons, DrawStrategy drawStrategy) {
        mPointsOfPolygons = Collections.unmodifiableList(CollectionUtilities.collect(polygons,
                PolygonSimplifier.listTransformer(CLONE_POINT2D)));
        // Must run after mPointsOfPolygons is assigned, since it reads every point from it.
        initializeCornerPoints();
        mDrawStrategy = drawStrategy;
    }

    @Override
    public void draw(Graphics2D g, SliceToScreenConverter converter) {
        draw(g, sliceToScreenTransformer(converter), RenderingUtils.getAbsoluteZoomFactor(converter));
    }

    @Override
    public boolean isApproximatelyEqual(RenderableObject candidate, double epsilon) {
        // Polygons and points are compared pairwise in stored order, so the same outline starting
        // at another vertex or listed in reverse is not equal.
        if (!(candidate instanceof PolygonalRegion)) return false;
        PolygonalRegion other = (PolygonalRegion) candidate;
        if (mPointsOfPolygons.size() != other.mPointsOfPolygons.size()) return false;
        for (int polygonCounter=0 ; polygonCounter<mPointsOfPolygons.size(); polygonCounter++) {
            List thesePoints = (List) mPointsOfPolygons.get(polygonCounter);
            List otherPoints = (List) other.mPointsOfPolygons.get(polygonCounter);
            if (thesePoints.size() != otherPoints.size()) return false;
            for (int pointCounter=0; pointCounter<thesePoints.size(); pointCounter++) {
                Point2D thisPoint  = (Point2D) thesePoints.get(pointCounter);
                Point2D otherPoint = (Point2D) otherPoints.get(pointCounter);
                if (!isApproximatelyEqual(thisPoint, otherPoint, epsilon)) return false;
            }
        }
        return true;
    }

    @Override
    public boolean isDicomTextObject() {
        return false;
    }

    @Override
    public RenderableObject replicate() {
        // Going through the constructor clones every point again, so the copy shares no Point2D
        // with this region.
        return new PolygonalRegion (mPointsOfPolygons, mDrawStrategy);
    }

    @Override
    public void writeToDicom (DicomObject dicomObject, int groupIndex, int markupIndex) throws DicomException {
        // Each polygon becomes its own polyline at consecutive markup indices; e.g. three polygons
        // written from index 4 use 4, 5 and 6.
        for (Iterator polys = mPointsOfPolygons.iterator(); polys.hasNext(); ) {
            List polygon = (List) polys.next();
            // One above the vertex count because the first point is added again after the loop;
            // each polygon therefore needs at least one point for get(0).
            final int size = polygon.size() + 1;
            Polyline polyline = new Polyline(size);
            for (Iterator points = polygon.iterator(); points.hasNext(); ) {
                Point2D point = (Point2D) points.next();
                polyline.add(point);
            }

            // close the last segment
            polyline.add((Point2D) polygon.get(0));

            // write out a single line in DICOM
            polyline.writeToDicom(dicomObject, groupIndex, markupIndex++);
        }
    }

    public void draw(Graphics2D g, Transformer sliceToScreen, double scaleFactor) {
        // Points are converted to screen space before the Area is built, so the filled shape
        // follows the current zoom and pan.
        List transformed = CollectionUtilities.collect(
                mPointsOfPolygons, PolygonSimplifier.listTransformer(sliceToScreen));
        Area area = new PolygonSimplifier().createArea(transformed);
        mDrawStrategy.draw(g, area, scaleFactor);
    }

    public boolean contains(Point2D point) {
        // The Area is built from slice coordinates, so point must be in slice coordinates too; it
        // is rebuilt on every call.
        Area area = new PolygonSimplifier().createArea(mPointsOfPolygons);
        return area.contains(point);
    }

    /** Return the absolute area of the polygons, in slice coordinates (pixels squared) */
    public double area() {
        return Math.abs(getSignedArea());
    }

    /**
     * Return the area of the polygon, based off of slice coordinates.
     * This should return the area in pixels squared, but be aware that
     * this area will change depending on the scale of the slice.
     */
    public double getSignedArea() {
        // Signed areas are added before abs is taken in area(), so two polygons of 10 with
        // opposite orientation sum to 0.
        double sum = 0;
        for (Iterator l = mPointsOfPolygons.iterator(); l.hasNext(); ) {
            List points = (List) l.next();
            sum += area(points);
        }
        return sum;
    }

    /**
     * Get a rectangle that encloses the polygonal region. Width/height will be
     * identical to the width/height of the bounding box when rendered onscreen.
     */
    public Rectangle getBoundsScreen(SliceToScreenConverter sliceToScreen) {
        Point2D slice1 = sliceToScreen.convertSliceToScreenPoint(mTopLeft);
        Point2D slice2 = sliceToScreen.convertSliceToScreenPoint(mBottomRight);
        int x = (int) slice1.getX();
        int y = (int) slice1.getY();
        // Width and height count pixels inclusively after truncation; e.g. corners at x 10.4 and
        // 19.8 truncate to 10 and 19 and give width 10.
        int width = (int) slice2.getX() - x + 1;
        int height = (int) slice2.getY() - y + 1;
        return new Rectangle(x, y, width, height);
    }

    /**
     * Get a rectangle that encloses the polygonal region. Width/height may not be
     * identical to the width/height of the bounding box when rendered onscreen.
     */
    public Rectangle2D getBoundsSlice() {
        // Plain differences of the extremes, so a single-point region has zero size here but width
        // 1 in getBoundsScreen.
        return new Rectangle2D.Double(
                mTopLeft.getX(),
                mTopLeft.getY(),
                (mBottomRight.getX() - mTopLeft.getX()),
                (mBottomRight.getY() - mTopLeft.getY()));
    }

    private void initializeCornerPoints() {
        // Starting at the opposite extremes lets the first point set all four bounds.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (Iterator l = mPointsOfPolygons.iterator(); l.hasNext(); ) {
            for (Iterator i = ((List) l.next()).iterator(); i.hasNext(); ) {
                Point2D p = (Point2D) i.next();
                minX = Math.min(minX, p.getX());
                minY = Math.min(minY, p.getY());
                maxX = Math.max(maxX, p.getX());
                maxY = Math.max(maxY, p.getY());
            }
        }
        mTopLeft.setLocation(minX, minY);
        mBottomRight.setLocation(maxX, maxY);
    }

    private Transformer sliceToScreenTransformer(final SliceToScreenConverter sliceToScreenConverter) {
        return new Transformer() {
            public Object transform(Object object) {
                return sliceToScreenConverter.convertSliceToScreenPoint((Point2D) object);
            }
        };
    }

    /**
     * Shoelace sum over the polygon closed by repeating its first point, then negated; e.g.
     * (0,0),(1,0),(1,1),(0,1) sums to 2 and returns -1.
     */
    private double area(List points) {
        assert points.size() > 1;
        final List a = new ArrayList(points);
        a.add(a.get(0));
        double sum = 0;
        final Iterator i = a.iterator();
        Point2D p1 = (Point2D) i.next();
        while (i.hasNext()) {
            Point2D p2 = (Point2D) i.next();
            sum += p1.getX() * p2.getY() - p2.getX() * p1.getY();
            p1 = p2;
        }
        return -sum/2;
    }
}
