/*
 * Builds closed outlines of a triangle, a six-armed star and a four-pointed arrow as lists of
 * points centred on a given point, in radius 35 or 38.5. Each builder lays points out around the
 * origin from a few computed vertices and their mirror images. It repeats the first point at the
 * end to close the path, then shifts every point by the centre. The y axis points down, so
 * negative y is up.
 */
package MelvaVo;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class ShapeFactory {
    /**
     * 30 and 60 degrees in radians; the sines and cosines below are computed once from them.
     */
    private static final double ANGLE_30 = 0.5235987755982988;
    private static final double ANGLE_60 = 1.0471975511965976;
    private static final double SIN_60 = Math.sin(1.0471975511965976);
    private static final double COS_60 = Math.cos(1.0471975511965976);
    private static final double SIN_30 = Math.sin(0.5235987755982988);
    private static final double COS_30 = Math.cos(0.5235987755982988);
    private static final double DEFAULT_RADIUS = 35.0;

    public static List createTriangle(Point2D point) {
        return buildTriangle(point, DEFAULT_RADIUS);
    }

    public static List createLargeTriangle(Point2D point) {
        // 38.5 is 1.1 times the default radius.
        return buildTriangle(point, 38.5);
    }

    /**
     * Equilateral triangle with its apex up, inscribed in a circle of the given radius; for radius
     * 35 the base corners are at (-30.31, 17.5) and (30.31, 17.5).
     */
    private static List buildTriangle(Point2D point, double baseRadius) {
        List points = new ArrayList();
        Point2D a = new Point2D.Double(0.0, -baseRadius);
        points.add(a);
        points.add(new Point2D.Double(-baseRadius * COS_30, baseRadius * SIN_30));
        points.add(new Point2D.Double(baseRadius * COS_30, baseRadius * SIN_30));
        // The closing point must be a new object, because translate shifts each list entry and
        // would move a shared point twice.
        points.add(new Point2D.Double(a.getX(), a.getY()));
        translate(points, point);
        return points;
    }

    public static List createStar(Point2D point) {
        return buildStar(point, DEFAULT_RADIUS);
    }

    public static List createLargeStar(Point2D point) {
        return buildStar(point, 38.5);
    }

    /**
     * a is the width of each arm, 0.3 of the radius. The inner vertices lie on a circle of radius
     * innerRadius, which works out equal to a, and r places each arm's flat end so its corners sit
     * on the outer circle. For radius 35, a and innerRadius are 10.5 and r is about 34.60.
     */
    private static List buildStar(Point2D point, double baseRadius) {
        List points = new ArrayList(18);
        double a = 0.3 * baseRadius;
        double b = a / (2.0 * Math.tan(0.5235987755982988));
        double innerRadius = b / COS_30;
        double r = baseRadius * Math.cos(Math.asin(a / (2.0 * baseRadius)));
        // The list runs from the top arm's right corner round to the right, for 19 points, and the
        // last one repeats the first.
        Point2D t1 = new Point2D.Double(a / 2.0, -r);
        points.add(t1);
        Point2D q1 = new Point2D.Double(a / 2.0, -innerRadius * SIN_60);
        points.add(q1);
        // t2 and q2 are the two end corners of the upper-right arm: its centre line at 30 degrees
        // above horizontal, offset by half the arm width at right angles to it.
        Point2D t2 = new Point2D.Double(r * COS_30 - COS_60 * a / 2.0, -r * SIN_30 - SIN_60 * a / 2.0);
        points.add(t2);
        Point2D q2 = new Point2D.Double(r * COS_30 + COS_60 * a / 2.0, -r * SIN_30 + SIN_60 * a / 2.0);
        points.add(q2);
        // p is the inner vertex between the two right-hand arms, on the x axis.
        Point2D p = new Point2D.Double(innerRadius, 0.0);
        points.add(p);
        // The remaining points mirror the ones above across the x axis, then across the y axis.
        points.add(new Point2D.Double(q2.getX(), -q2.getY()));
        points.add(new Point2D.Double(t2.getX(), -t2.getY()));
        points.add(new Point2D.Double(q1.getX(), -q1.getY()));
        points.add(new Point2D.Double(t1.getX(), -t1.getY()));
        points.add(new Point2D.Double(-t1.getX(), -t1.getY()));
        points.add(new Point2D.Double(-q1.getX(), -q1.getY()));
        points.add(new Point2D.Double(-t2.getX(), -t2.getY()));
        points.add(new Point2D.Double(-q2.getX(), -q2.getY()));
        points.add(new Point2D.Double(-p.getX(), 0.0));
        points.add(new Point2D.Double(-q2.getX(), q2.getY()));
        points.add(new Point2D.Double(-t2.getX(), t2.getY()));
        points.add(new Point2D.Double(-q1.getX(), q1.getY()));
        points.add(new Point2D.Double(-t1.getX(), t1.getY()));
        points.add(new Point2D.Double(t1.getX(), t1.getY()));
        translate(points, point);
        return points;
    }

    public static List createArrow(Point2D point) {
        return buildArrow(point, DEFAULT_RADIUS);
    }

    public static List createLargeArrow(Point2D point) {
        return buildArrow(point, 38.5);
    }

    /**
     * Tips sit at distance radius on each axis. junctionWing and junctionCorner mirror each other
     * across the diagonal and headCorner lies on it, so one eighth of the outline fixes the rest.
     */
    private static List buildArrow(Point2D point, double radius) {
        List points = new ArrayList(16);
        double arrowLength = 0.8 * radius;
        double arrowWidth = 0.5 * radius;
        double shaftWidth = 0.4 * radius;
        Point2D tipTop = new Point2D.Double(0.0, -radius);
        points.add(tipTop);
        // Example for radius 35: atan(14/56) has cosine about 0.970, so junctionWing is (7,
        // -27.16), junctionCorner is (27.16, -7) and headCorner is (8.75, -8.75).
        Point2D junctionWing = new Point2D.Double(shaftWidth / 2.0, -arrowLength * Math.cos(Math.atan(shaftWidth / (2.0 * arrowLength))));
        points.add(junctionWing);
        Point2D headCorner = new Point2D.Double(arrowWidth / 2.0, -arrowWidth / 2.0);
        points.add(headCorner);
        Point2D junctionCorner = new Point2D.Double(arrowLength * Math.cos(Math.atan(shaftWidth / (2.0 * arrowLength))), -shaftWidth / 2.0);
        points.add(junctionCorner);
        Point2D tipRight = new Point2D.Double(radius, 0.0);
        points.add(tipRight);
        // These points mirror the first five across the x axis, then across the y axis, and a
        // fresh copy of tipTop closes the outline.
        points.add(new Point2D.Double(junctionCorner.getX(), -junctionCorner.getY()));
        points.add(new Point2D.Double(headCorner.getX(), -headCorner.getY()));
        points.add(new Point2D.Double(junctionWing.getX(), -junctionWing.getY()));
        points.add(new Point2D.Double(tipTop.getX(), -tipTop.getY()));
        points.add(new Point2D.Double(-junctionWing.getX(), -junctionWing.getY()));
        points.add(new Point2D.Double(-headCorner.getX(), -headCorner.getY()));
        points.add(new Point2D.Double(-junctionCorner.getX(), -junctionCorner.getY()));
        points.add(new Point2D.Double(-tipRight.getX(), 0.0));
        points.add(new Point2D.Double(-junctionCorner.getX(), junctionCorner.getY()));
        points.add(new Point2D.Double(-headCorner.getX(), headCorner.getY()));
        points.add(new Point2D.Double(-junctionWing.getX(), junctionWing.getY()));
        points.add(new Point2D.Double(tipTop.getX(), tipTop.getY()));
        translate(points, point);
        return points;
    }

    /**
     * Shifts each point in place; every entry must be a distinct object, or it would be moved more
     * than once.
     */
    private static void translate(List points, Point2D point) {
        for (Point2D p : (List<Point2D>) points) {
            p.setLocation(p.getX() + point.getX(), p.getY() + point.getY());
        }
    }
}
