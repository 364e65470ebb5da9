/*
 * Represents an ellipse marker given in slice coordinates by a centre point and one end of each
 * axis, draws it on screen, tests screen points against its outline, and stores it to or restores
 * it from a DICOM object. Drawing, bounds and hit testing all go through createEllipse, which
 * converts the three points to screen space, builds an origin-centred Ellipse2D whose half-axes
 * are the centre-to-point distances, then rotates it toward the east point and moves it onto the
 * centre. writeToDicom stores the four axis endpoints from constructDicomPointSet. readFromDicom
 * reads either those four points or a two-point CIRCLE and rebuilds the three defining points.
 */
package com.syrobex.lib.rendering.renderableobject;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.tools.Sequences;
import com.syrobex.lib.rendering.SliceToScreenConverter;
import com.syrobex.lib.rendering.util.RenderingUtils;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

public class Ellipse extends RenderableObject{

    /**
     * The east and north points each mark one end of an axis, and their distances from this centre
     * are the two half-axis lengths.
     */
    private final Point2D mCentrePoint;
    private final Point2D mEastPoint;
    private final Point2D mNorthPoint;
    /**
     * Paints the finished screen-space shape; the three-point constructor supplies a strategy that
     * only strokes the outline.
     */
    private final DrawStrategy mDrawStrategy;

    public Ellipse(Point2D centrePoint, Point2D eastPoint, Point2D northPoint) {
    this(centrePoint, eastPoint, northPoint, new DrawStrategy() {
        public void draw(Graphics2D g, Shape shape, double scaleFactor) {
        g.draw(shape);
        }
    });
    }

    public Ellipse(Point2D centrePoint, Point2D eastPoint, Point2D northPoint, DrawStrategy drawStrategy) {
        // Cloned, so later changes to the caller's points do not move this ellipse.
        mCentrePoint = (Point2D) centrePoint.clone();
        mEastPoint   = (Point2D) eastPoint.clone();
        mNorthPoint  = (Point2D) northPoint.clone();
        mDrawStrategy = drawStrategy;
    }

    @Override
    public boolean mayBeSelected() {
        return true;
    }

    @Override
    public RenderableObject replicate() {
        // Returns this same instance rather than a new Ellipse.
        return this;
    }

    @Override
    public boolean isApproximatelyEqual(RenderableObject candidate, double epsilon) {
    // constructDicomPointSet writes the longer axis first, so an ellipse whose north axis is
    // longer comes back from readFromDicom with east and north exchanged; the swapped branch below
    // still counts that as equal.
    if (!(candidate instanceof Ellipse)) return false;
    Ellipse other = (Ellipse) candidate;

    // If the centrePoint has moved, they are not equal
        if (!isApproximatelyEqual(mCentrePoint, other.mCentrePoint, epsilon)) return false;

    // They are equal if the north and east axes are the same
        if (isApproximatelyEqual(mEastPoint, other.mEastPoint, epsilon))
            return isApproximatelyEqual(mNorthPoint, other.mNorthPoint, epsilon);

    // OR, if the north and east axes are switched. Happens with simple circles
        if (isApproximatelyEqual(mEastPoint, other.mNorthPoint, epsilon))
            return isApproximatelyEqual(mNorthPoint, other.mEastPoint, epsilon);

    // Otherwise they are not equal
    return false;
    }

    @Override
    public String toString() {
    StringBuffer buffer = new StringBuffer("Ellipse(");
    buffer.append(mCentrePoint);
    buffer.append(", ");
    buffer.append(mEastPoint);
    buffer.append(", ");
    buffer.append(mNorthPoint);
    return buffer.toString();
    }

    private AffineTransform getDrawTransform(Point2D p1, Point2D p2) {
        // Moves the origin to p1 and rotates the x axis so that it points towards p2
        double theta = Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX());
        AffineTransform at = AffineTransform.getTranslateInstance(p1.getX(), p1.getY());
        // The rotation is concatenated after the translation, so a shape is rotated about the
        // origin first and then moved to p1; e.g. p1=(10,10) and p2=(10,20) give theta=π/2 and map
        // (5,0) to (10,15).
        at.rotate(theta);
        return at;
    }

    @Override
    public void draw(Graphics2D g, SliceToScreenConverter converter) {
    // A margin of 0 gives the exact outline; the absolute zoom lets the strategy scale its line
    // widths.
    Shape shape = createEllipse(converter, 0);
    mDrawStrategy.draw(g, shape, RenderingUtils.getAbsoluteZoomFactor(converter));
    }

    @Override
    public Rectangle getBoundingBox(Graphics2D g, SliceToScreenConverter converter) {
        // Integer bounds of the rotated screen-space shape, so they enclose the ellipse at any
        // rotation.
        return createEllipse (converter, 0 ).getBounds();
    }

    /**
     * parameterMargin shrinks both half-axes by the same screen distance, and a negative value
     * grows them; e.g. screen distances of 30 to the east point and 20 to the north point with
     * margin 2 give half-axes 28 and 18.
     */
    private Shape createEllipse (SliceToScreenConverter converter, double parameterMargin)  {
        Point2D screenCentrePoint = converter.convertSliceToScreenPoint(mCentrePoint);
        Point2D screenEastPoint   = converter.convertSliceToScreenPoint(mEastPoint);
        Point2D screenNorthPoint  = converter.convertSliceToScreenPoint(mNorthPoint);

        double a = screenCentrePoint.distance(screenEastPoint) - parameterMargin;
        double b = screenCentrePoint.distance(screenNorthPoint) - parameterMargin;
        // Laid out with a along x and b along y so the draw transform can turn x toward the east
        // point and place the centre.
        Shape ellipse = new Ellipse2D.Double(-a, -b, 2*a, 2*b);

        return getDrawTransform(screenCentrePoint, screenEastPoint).createTransformedShape(ellipse);
    }

    @Override
    public boolean isOverOutline(SliceToScreenConverter converter, Point2D screenPoint, double epsilon) {
    // A point is over the outline when it is outside the ellipse shrunk by epsilon but inside the
    // one grown by epsilon; e.g. half-axes 30 and 20 with epsilon 3 give a band between 27/17 and
    // 33/23.
    if (createEllipse(converter, epsilon).contains(screenPoint)) return false;
    return createEllipse(converter, -epsilon).contains(screenPoint);    

    // Note that the above has an inherent assumption that epsilon is positive
    // If you change epsilon to -epsilon, for instance, then everything breaks
    }

    /**
     * Reflects point through centrePoint; e.g. centre (5,5) and point (8,5) give (2,5).
     */
    private Point2D getOtherEndOfTheAxis(Point2D centrePoint, Point2D point) {
        return new Point2D.Double(2 * centrePoint.getX() - point.getX(), 2 * centrePoint.getY() - point.getY());
    }

    @Override
    public boolean isDicomTextObject() {
        return false;
    }

    @Override
    public void writeToDicom (DicomObject dicomObject, int groupIndex, int markupIndex) throws DicomException {
        // We have to add a Graphic Annotation to the DICOM tree for this object

        Sequences dicomTree = new Sequences(dicomObject);
        // Sets the values readFromDicom later checks: "PIXEL" units, 2 dimensions and 4 points.
        dicomTree.set(1381, groupIndex, 1388, markupIndex , 1385, "PIXEL");
        dicomTree.set(1381, groupIndex, 1388, markupIndex , 1393, new Integer(2)) ;
        dicomTree.set(1381, groupIndex, 1388, markupIndex , 1394, new Integer(4)) ;
        Point2D[] dicomPoints = constructDicomPointSet();
        for (int i=0; i<dicomPoints.length; i++) {
            // readFromDicom applies convertCornerToCentrePoint to each point it reads back.
            Point2D dicomPoint = RenderingUtils.convertCentreToCornerPoint(dicomPoints[i]);
            // Each point fills two consecutive slots, x at 2*i and y at 2*i+1, so the four points
            // use slots 0 to 7.
            dicomTree.set(1381, groupIndex, 1388, markupIndex, 1395, new Double(dicomPoint.getX()), 2*i);
            dicomTree.set(1381, groupIndex, 1388, markupIndex, 1395, new Double(dicomPoint.getY()), 2*i+1);
        }
        dicomTree.set(1381, groupIndex, 1388, markupIndex, 1396, "ELLIPSE");
        dicomTree.set(1381, groupIndex, 1388, markupIndex, 1397, "N" ); // nb "Y" means that the graphic has been filled
    }

    private static void throwDicomException(DicomObject dicomObject, String message) throws DicomException {
        throw new DicomException(message+" in DICOM UID = "+ dicomObject.getS(63) );
    }

    /**
     * Accepts the four-point ELLIPSE form written by writeToDicom and a two-point CIRCLE form, and
     * rejects any other type, units, dimension count or point count with a DicomException before
     * any coordinates are read.
     */
    public static Ellipse readFromDicom(DicomObject dicomObject, int groupIndex, int markupIndex) throws DicomException {
        Sequences dicomTree = new Sequences (dicomObject);
        String annotationType = dicomTree.getS(1381, groupIndex, 1388, markupIndex , 1396);
        if (!"ELLIPSE".equals(annotationType) && !"CIRCLE".equals(annotationType))
            throwDicomException(dicomObject, "Cannot handle graphic annotation of type " + annotationType);
        boolean oldStyleCircle = "CIRCLE".equals(annotationType);

        String graphicAnnotationUnits = dicomTree.getS(1381, groupIndex, 1388, markupIndex , 1385);
        if (!"PIXEL".equals(graphicAnnotationUnits))
            throwDicomException(dicomObject, "Cannot handle graphic annotation with units of " + graphicAnnotationUnits);

        int numberOfDimensions = dicomTree.getI(1381, groupIndex, 1388, markupIndex, 1393);
        if (numberOfDimensions != 2)
            throwDicomException(dicomObject, "Cannot handle graphic annotation with dimensions = " + numberOfDimensions);

        int numberOfPoints = dicomTree.getI(1381, groupIndex, 1388, markupIndex, 1394);
        if (oldStyleCircle && numberOfPoints != 2)
            throwDicomException(dicomObject, "Cannot handle CIRCLE with numberOfPoints = " + numberOfPoints);
        if (!oldStyleCircle && numberOfPoints != 4)
            throwDicomException(dicomObject, "Cannot handle Ellipse with numberOfPoints = " + numberOfPoints);

        Point2D[] dicomPoints = new Point2D[numberOfPoints];
        // Any failure in this loop, such as a missing slot or a value that is not a Float, is
        // rethrown as a DicomException carrying the original stack trace.
        try {
            for (int i=0; i<dicomPoints.length; i++) {
                float x=((Float) dicomTree.get(1381, groupIndex, 1388, markupIndex, 1395, 2*i));
                float y=((Float) dicomTree.get(1381, groupIndex, 1388, markupIndex, 1395, 2*i+1));
                Point2D dicomPoint = new Point2D.Float(x, y);
                dicomPoints[i] = RenderingUtils.convertCornerToCentrePoint(dicomPoint);
            }
        } catch (Exception x) {
            // Presumably the number of points given in the DICOM file does not match the number really present
            // however, we would like to catch this as a DicomException to handle it nicely in the UI.
            DicomException e = new DicomException("Error reading point coordinates from Ellipse");
            e.setStackTrace(x.getStackTrace());
            throw e;
        }

        if (oldStyleCircle) {
            return createCircle(dicomPoints);            
        } else {
            return createEllipse(dicomPoints);
        }
    }

    /**
     * The centre is RenderingUtils.getMidPoint of points 0 and 1, with point 0 as the east end and
     * point 2 as the north end, which is the order constructDicomPointSet writes; point 3 is not
     * read.
     */
    private static Ellipse createEllipse(Point2D[] a) {
        if (a.length != 4) throw new IllegalArgumentException();
        final Point2D centrePoint = RenderingUtils.getMidPoint(a[0], a[1]);
        return new Ellipse(centrePoint, a[0], a[2]);
    }

    /**
     * Treats the first point as the centre and the second as a point on the circle, then adds a
     * north point at the same radius by adding π/2 to the angle; e.g. centre (0,0) and (5,0) give
     * radius 5, angle π/2 and a north point of about (0,5).
     */
    private static Ellipse createCircle(Point2D[] a) {
        if (a.length != 2) throw new IllegalArgumentException();
        Point2D p1 = a[0], p2 = a[1];
        double radius = p1.distance(p2);
        double angle = Math.acos((p2.getX() - p1.getX())/radius) + Math.PI/2.0;
        double dx = p1.getX() + radius * Math.cos(angle);
        double dy = p1.getY() + radius * Math.sin(angle); 
        Point2D.Double p3 = new Point2D.Double(dx, dy);
        return new Ellipse(p1, p2, p3);
    }

    /* 
     * Construct a set of points that can be written to a DICOM file and that will be read
     * (via the readFromDicom static method ) to give a RenderableObject that appears exactly the same way
     * as the RenderableObject that was written. 
     */
     public Point2D[] constructDicomPointSet() {
        // The longer half-axis goes in slot 0 and the shorter in slot 2; e.g. an east distance of
        // 4 and a north distance of 9 put the north point first.
        Point2D[] ellipsePoints = new Point2D[4];
        final double extent1 = mCentrePoint.distance(mEastPoint);
        final double extent2 = mCentrePoint.distance(mNorthPoint);
    
        ellipsePoints[0] =   mEastPoint;
        ellipsePoints[2] =   mNorthPoint;
        if (extent1 < extent2) {
            ellipsePoints[0] =   mNorthPoint;
            ellipsePoints[2] =   mEastPoint;
        }
                    
        // Points 1 and 3 are the reflections of points 0 and 2 through the centre, so each pair
        // spans a full axis and their midpoint is the centre.
        ellipsePoints[1] = getOtherEndOfTheAxis( mCentrePoint, ellipsePoints[0] );
        ellipsePoints[3] = getOtherEndOfTheAxis( mCentrePoint, ellipsePoints[2] );
        return ellipsePoints;
    }        

}
