/*
 * A linear measurement that reports the angle between its own line and the line of another Cobb
 * angle tool found through findOther. With no such partner, the tool acts as a "Reference": its
 * result value is NaN and describe shows only that word. With a partner, the two lines are
 * intersected, and the angle is measured at the intersection between the vectors leading to each
 * tool's position.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.BoundedLine;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class CobbAngleTool extends LinearMeasurementTool {
    public static final String TOOL_NAME = "Cobb Angle Measurement Tool";

    public CobbAngleTool(ImageSeries series, ImageId imageId, Coordinate4D startPoint) {
        this(series, imageId, startPoint, null);
    }

    public CobbAngleTool(ImageSeries series, ImageId imageId, Coordinate4D startPoint, Coordinate4D endPoint) {
        super(series, imageId, startPoint, endPoint);
    }

    public CobbAngleTool(CobbAngleTool anotherTool) {
        super(anotherTool);
    }

    public Measurement copy() {
        return new CobbAngleTool(this);
    }

    public void setReference(ImageSeries series) {}
    public void clearReference(ImageSeries series) {}

    /**
     * There is always exactly one result, and the index argument is ignored by the methods below.
     */
    public int getResultCount() {
        return 1;
    }

    public String getResultName(int index) {
        // The result name changes depending on whether a partner tool exists. It is not fixed for
        // the tool.
        CobbAngleTool other = (CobbAngleTool)findOther(CobbAngleTool.class);
        if (other == null)
            return "Reference";
        return "Angle with " + other.getLabel();
    }

    public double getResultValue(int index) {
        final CobbAngleTool other = (CobbAngleTool)findOther(CobbAngleTool.class);
        if (other == null)
            return Double.NaN;
        return computeAngle(other);
    }

    public String getResultUnit(int index) {
        return "degrees";
    }

    public boolean isDragging() {
        return true;
    }

    public String toString() {
        final String s = "CobbAngleMeasurementTool " + getLabel() + "\n" +
                         "   Start: " + getStartPoint() + "\n" +
                         "   End:   " + getEndPoint();
        return s;
    }

    public String describe() {
        final StringBuilder sb = new StringBuilder();
        // describe looks up the partner again here, so the text matches whatever getResultName and
        // getResultValue report at this moment.
        if (null == findOther(CobbAngleTool.class)) {
            sb.append("| ").append("Reference");
        } else {
            sb.append("| ").append(getResultName(0)).append(": ").append(getResultValue(0)).append(" ")
                    .append(getResultUnit(0));
        }
        sb.append("| pos: ").append(formatCoordinate(getPosition()));
        sb.append("| halfVector: ").append(formatCoordinate(getHalfVector()));
        return getName() + " " + getLabel() + sb.toString();
    }

    /**
     * Returns 0 when the lines have no intersection, or when either position coincides with the
     * intersection. The second case avoids dividing by a zero length.
     */
    private double computeAngle(CobbAngleTool other) {
        final Coordinate4D intersection = findLineIntersection(other);
        if (null == intersection) {
            return 0.0;
        }

        final Coordinate4D startPoint = new Coordinate4D(getPosition());
        startPoint.minusEquals(intersection);
        final Coordinate4D endPoint = new Coordinate4D(other.getPosition());
        endPoint.minusEquals(intersection);

        final double startDistance = startPoint.spatialLength();
        final double endDistance = endPoint.spatialLength();
        if (startDistance == 0.0 || endDistance == 0.0)
            return 0.0;

        double dot = startPoint.spatialDotProduct(endPoint);
        // The dot product is divided by both lengths to give the cosine, and acos maps it to 0 to
        // 180 degrees. For example, vectors (1,0,0) and (0,1,0) give a dot product of 0, acos(0)
        // is π/2, and the result is 90 degrees.
        double cosine = dot / startDistance / endDistance;
        return Math.acos(cosine) * (180 / Math.PI);
    }

    /**
     * The crossing point on this tool's line is expressed as start + fraction × fullVector. A
     * fraction of 0.5, for example, yields the midpoint of this tool's line.
     */
    private Coordinate4D findLineIntersection(CobbAngleTool other) {
        final BoundedLine line = new BoundedLine(other.getStartPoint(), other.getEndPoint());
        final Coordinate4D startPoint = getStartPoint();
        final Coordinate4D fullVector = getFullVector();
        final Double fraction = line.findLineIntersection(startPoint, fullVector);
        // A null fraction from BoundedLine means it found no intersection, and that null is passed
        // up to computeAngle.
        if (null == fraction) {
            return null;
        }
        final Coordinate4D vector = new Coordinate4D(fullVector);
        vector.timesEquals(fraction.doubleValue());
        vector.plusEquals(startPoint);
        return vector;
    }

    public String getName() {
        return TOOL_NAME;
    }
}
