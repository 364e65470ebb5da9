/*
 * Finds which slice rows, and which columns in one row, fall inside a region built from a
 * three-point segment in an image grid. The region is where the squared segment fraction plus the
 * squared control fraction is at most one. getCurrentPainter centres a row range on the segment
 * end's slice Y, with getProjectedWidth as its height. getItems solves a quadratic along one row
 * to get its column span.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGrid;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

public class SliceRangeCalculator implements PainterSource
{
    private final ThreePointSegment segment;
    private final ImageGrid imageGrid;

    public SliceRangeCalculator(ImageGrid imageGrid, ThreePointSegment segment)
    {
        this.imageGrid = imageGrid;
        this.segment = segment;
    }

    @Override
    public InclusiveIntRange getCurrentPainter()
    {
        Point2D transformedEnd = imageGrid.transformPointToSlice(segment.getEnd());
        double projectedWidth = getProjectedWidth();

        // Example: an end Y of 50.0 with a width of 8 gives rows 46 to 54.
        return new InclusiveIntRange((int) Math.round(transformedEnd.getY() - projectedWidth / 2), (int) Math.round(transformedEnd.getY() + projectedWidth / 2));
    }

    public double getProjectedWidth()
    {
        Point2D transformedEnd = imageGrid.transformPointToSlice(segment.getEnd());
        // Start and control are offsets from the end point, so each is added to the end before it
        // is transformed.
        Point2D transformedStart = imageGrid.transformPointToSlice(segment.getEnd().plus(segment.getStart()));
        Point2D transformedControl = imageGrid.transformPointToSlice(segment.getEnd().plus(segment.getControl()));
        
        double theta = Math.atan2(transformedStart.getY() - transformedEnd.getY(), transformedStart.getX() - transformedEnd.getX());
        double segmentLength = transformedStart.distance(transformedEnd);
        double transformedB = transformedControl.distance(transformedEnd);
        double cosa = Math.cos(theta);
        double sina = Math.sin(theta);
        
        // The full height is 2·sqrt(L²·sin²θ + B²·cos²θ). For example, with L = 10 and B = 4, θ =
        // 0 gives 8 and θ = 90° gives 20.
        return 2*Math.sqrt(segmentLength * segmentLength * sina * sina
            + transformedB * transformedB * cosa * cosa);
    }

    @Override
    public List getItems(int rangeBoundary)
    {
        // The grid point (0, rangeBoundary) in world coordinates; columns are counted from it
        // along the pixel row vector.
        Coordinate4D trialPoint = imageGrid.transformPointToWorld(0.0, rangeBoundary);
        
        double a = segment.fractionOfSegment(trialPoint);
        double c = segment.fractionOfControl(trialPoint);
        
        Coordinate4D baseCoordinate = new Coordinate4D(trialPoint);
        baseCoordinate.plusEquals(imageGrid.getPixelRowVector());
        
        // Change per pixel step along the row
        double modifiedA = segment.fractionOfSegment(baseCoordinate)-a;
        double modifiedC = segment.fractionOfControl(baseCoordinate)-c;
        
        // The fractions change linearly with the column step t, so (a + t·dA)² + (c + t·dC)² = 1
        // expands to these three coefficients.
        double quadraticCoefficient=modifiedA*modifiedA+modifiedC*modifiedC;
        double linearCoefficient=2*(modifiedA*a+modifiedC*c);
        double constant=a*a+c*c-1;
        
        QuadraticSolver solver = new QuadraticSolver(quadraticCoefficient,linearCoefficient,constant);        
        
        //If no real roots, return
        if(solver.getRootCount()==0)
            return Collections.EMPTY_LIST;
        
        // The roots are rounded inward so that only whole columns inside the region are kept; for
        // example, roots 2.3 and 7.8 give columns 3 to 7.
        return Collections.singletonList(new InclusiveIntRange((int) Math.ceil(solver.getRoot1()),(int) Math.floor(solver.getRoot2())));
    }
}
