/*
 * Computes the angle from one point to another and builds a transform that translates to a point
 * and then rotates about it.
 */
package MelvaVo;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class AngleUtilities
{
    public static double angleBetween(Point2D p1, Point2D p2)
    {
        // The result is in radians, from -pi to pi; for example, p2 directly to the right of p1
        // gives 0.
        return Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX());
    }

    public static AffineTransform createRotationTransform(Point2D point, double angle)
    {
        AffineTransform t = AffineTransform.getTranslateInstance(point.getX(), point.getY());
        t.rotate(angle);
        return t;
    }
}
