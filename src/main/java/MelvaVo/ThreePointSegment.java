/*
 * Holds a start, control and end point in 4D coordinates and measures where a point falls relative
 * to them. The constructor takes end, start and control in that order. Setters pass values to set
 * on instances this class created, and getters return a new Coordinate4D built from them, so
 * callers never hold the stored instances.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;

public class ThreePointSegment {
    private Coordinate4D start;
    private Coordinate4D control;
    private Coordinate4D end;

    public ThreePointSegment(Coordinate4D coordinate4D, Coordinate4D coordinate4D2, Coordinate4D coordinate4D3) {
        this.start = new Coordinate4D();
        this.control = new Coordinate4D();
        this.end = new Coordinate4D();
        setEnd(coordinate4D);
        setStart(coordinate4D2);
        setControl(coordinate4D3);
    }

    public Coordinate4D getEnd() {
        return new Coordinate4D(this.end);
    }

    public Coordinate4D getStart() {
        return new Coordinate4D(this.start);
    }

    public Coordinate4D getControl() {
        return new Coordinate4D(this.control);
    }

    public void setEnd(Coordinate4D coordinate4D) {
        this.end.set(coordinate4D);
    }

    public void setStart(Coordinate4D coordinate4D) {
        this.start.set(coordinate4D);
    }

    public void setControl(Coordinate4D coordinate4D) {
        this.control.set(coordinate4D);
    }

    public double fractionOfSegment(Coordinate4D coordinate4D) {
        return projectionFraction(getStart(), getEnd(), coordinate4D);
    }

    public double fractionOfControl(Coordinate4D coordinate4D) {
        return projectionFraction(getControl(), getEnd(), coordinate4D);
    }

    // Projects (point - origin) onto the direction, scaled by the direction's squared length
    private static double projectionFraction(Coordinate4D coordinate4D, Coordinate4D coordinate4D2, Coordinate4D coordinate4D3) {
        // Dot product of the first vector with the third minus the second, over the first vector's
        // squared length; first (2,0,0), second (1,0,0) and third (3,0,0) give 4 / 4 = 1.0.
        return coordinate4D.spatialDotProduct(coordinate4D3.minus(coordinate4D2)) / coordinate4D.spatialLengthSquared();
    }
}
