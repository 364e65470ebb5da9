/*
 * Measures the angle at an apex between two arms. The apex is stored as the measurement position,
 * and each arm is stored as a vector from the apex to its end, so absolute start and end points
 * are rebuilt as position plus vector whenever needed. Points are placed one at a time through
 * moveTo, driven by placedPoints and the HANDLES order. Once all three are placed, the tool
 * becomes visible and switches to editing the whole outline. Dragging a handle in moveContent
 * rebuilds both vectors around the apex, and those vectors feed hit testing, projection, bounds,
 * drawing, label placement and the single result, an angle in degrees.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.renderableobject.Polyline;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class SimpleAngleMeasurementTool extends AbstractMeasurement
{
    public static final String TOOL_NAME = "Simple Angle Measurement Tool";
    
    private static final EditModeItem START_POINT;
    private static final EditModeItem APEX_POINT; 
    private static final EditModeItem END_POINT;
    private static final EditModeItem[] HANDLES;
    
    /**
     * HANDLES lists the points in placement order: start, apex, end. moveTo uses placedPoints as
     * an index into this array to pick the next handle to place, so reordering it changes the
     * placement sequence.
     */
    static
    {
        START_POINT = new EditModeItem( "start point", EditModeItem.RESHAPE );
        APEX_POINT = new EditModeItem( "apex point", EditModeItem.RESHAPE );
        END_POINT = new EditModeItem( "end point", EditModeItem.RESHAPE );
        HANDLES = new EditModeItem[] { START_POINT, APEX_POINT, END_POINT }; 
    }
    
    private static final double UNIT_VALUE = 1.0;

    /**
     * Both factors scale the label height in getLabelPosition. ARC_OFFSET_FACTOR sets the
     * horizontal shift when the label falls right of the apex, and ARC_LABEL_FACTOR sets the
     * downward shift.
     */
    private static final double ARC_OFFSET_FACTOR = 0.2;
    private static final double ARC_LABEL_FACTOR = 0.4;
    
    /**
     * Arm vectors relative to the apex (getPosition). Each is an absolute end point minus the
     * apex, so adding it back to getPosition gives the end point.
     */
    private Coordinate4D startVector;
    private Coordinate4D endVector;
    
    /**
     * Number of points placed so far, from 1 to 3. It is 3 exactly when the tool is visible and
     * the outline is the active control point.
     */
    private int placedPoints;
    
    public SimpleAngleMeasurementTool(ImageSeries imageContext, ImageId imageId, Coordinate4D startPoint)
    {
        this(imageContext, imageId, startPoint, null, null);
    }

    /**
     * If only endVector is given, it is moved into startVector, so a single supplied vector always
     * becomes the start arm. The supplied vectors are set into fresh Coordinate4D objects rather
     * than stored directly. The state then follows from how many points are known. With no
     * vectors, placedPoints is 1 and APEX_POINT is next. With one vector, placedPoints is 2 and
     * END_POINT is next. With both, the tool is complete, visible, and edits its outline.
     */
    public SimpleAngleMeasurementTool(ImageSeries imageContext, ImageId imageId, Coordinate4D startPoint, Coordinate4D startVector, Coordinate4D endVector)
    {
        super(imageContext, imageId, startPoint);

        if( startVector == null && endVector != null )
        {
            startVector = endVector;
            endVector = null;
        }
        
        this.startVector = new Coordinate4D();
        this.endVector = new Coordinate4D();
        
        if( startVector == null )
        {
            setVisible( false );
            setActiveControlPoint( APEX_POINT );
            placedPoints = 1;
        }
        else
        {
            this.startVector.set( startVector );
            
            if( endVector == null )
            {
                setVisible( false );
                setActiveControlPoint( END_POINT );
                placedPoints = 2; 
            }
            else
            {
                this.endVector.set( endVector );
                setVisible( true );
                setActiveControlPoint( TOOL_OUTLINE );
                placedPoints = 3;
            }
        }
    }
    
    /**
     * Builds new Coordinate4D objects for both vectors, so the in-place set and minusEquals calls
     * in moveContent act on this tool's own objects and not on the other tool's.
     */
    public SimpleAngleMeasurementTool( SimpleAngleMeasurementTool other )
    {
        super( other );
        startVector = new Coordinate4D( other.startVector );
        endVector = new Coordinate4D( other.endVector );
        
        placedPoints = other.placedPoints;
    }
    
    @Override
    public Measurement copy()
    {
        return new SimpleAngleMeasurementTool( this );
    }
    
    /**
     * Returns a new object, so callers cannot change the arm through the returned value.
     */
    public Coordinate4D getStartVector()
    {
        return new Coordinate4D( startVector );
    }
    
    public Coordinate4D getEndVector()
    {
        return new Coordinate4D( endVector );
    }
    
    @Override
    public void recalculate()
    {
        // nothing to do
    }
    
    @Override
    public void reset()
    {
        // nothing to do
    }

    /**
     * Always 3, one per HANDLES entry. getControlPoint throws ArrayIndexOutOfBoundsException for
     * any index outside 0 to 2.
     */
    @Override
    public int getControlPointCount()
    {
        return HANDLES.length;
    }

    @Override
    public EditModeItem getControlPoint( int index )
    {
        return HANDLES[index];
    }

    /**
     * Each call places one more point. For example, starting from placedPoints 1, the first call
     * makes it 2 and leaves END_POINT active with the tool hidden. The next call makes it 3, so
     * toolComplete is true, TOOL_OUTLINE becomes active and the tool is shown. The
     * HANDLES[placedPoints] lookup runs only while placedPoints is below 3, so it stays in range.
     * A further call throws, because the tool is then visible.
     */
    @Override
    public void moveTo( Coordinate4D position )
    {
        if( isVisible() )
            throw new IllegalStateException( "Cannot add new points once the tool is complete" );
        
        setPosition( position );
        placedPoints++;
        boolean toolComplete = placedPoints >= HANDLES.length;
        setActiveControlPoint( toolComplete ? TOOL_OUTLINE : HANDLES[placedPoints] );
        setVisible( toolComplete );
    }

    /**
     * With no active control point the method does nothing, and with the outline active it
     * translates the whole tool.
     */
    @Override
    public void moveContent( Coordinate4D position )
    {
        EditModeItem controlPoint = getActiveControlPoint();
        
        if( controlPoint == NO_CONTROL_POINT )
            return;
        
        if( controlPoint == TOOL_OUTLINE )
        {
            translate( position );
            return;
        }
        
        // All three absolute points are captured before any change, because start and end are
        // derived from the current apex and vectors.
        Coordinate4D startPoint = getStartPoint();
        Coordinate4D apexPoint = getApexPoint();
        Coordinate4D endPoint = getEndPoint();

        // Only the dragged point takes the new position. An unchanged position returns early,
        // skipping the vector rebuild.
        if( controlPoint == APEX_POINT )
        {
            if( position.equals(apexPoint) )
                return;
            
            apexPoint = position;
        }
        else if( controlPoint == START_POINT )
        {
            if( position.equals(startPoint) )
                return;
            
            startPoint = position;
        }
        else if( controlPoint == END_POINT )
        {
            if( position.equals(endPoint) )
                return;
            
            endPoint = position;
        }
        else
            return;
        
        // Both vectors are rebuilt relative to apexPoint, the value passed to setAnchorPosition.
        // When only the apex moves, the start and end points computed before the move are kept as
        // they were.
        setAnchorPosition( apexPoint );
        
        startVector.set( startPoint );
        startVector.minusEquals( apexPoint );

        endVector.set( endPoint );
        endVector.minusEquals( apexPoint ); 
    }
    
    /**
     * Any item other than the three point handles, such as the outline, resolves to the apex
     * position.
     */
    @Override
    public Coordinate4D computeHandlePoint( EditModeItem editModeItem )
    {
        if( editModeItem == APEX_POINT )
            return getApexPoint();

        if( editModeItem == START_POINT )
            return getStartPoint();

        if( editModeItem == END_POINT )
            return getEndPoint();

        return getPosition();
    }
    
    /**
     * Projects the position onto each arm's line using an unclamped factor, so the foot can lie
     * beyond either end. The foot nearer the input is returned. On a tie, or if either distance is
     * NaN, the test fails and the end-arm point is chosen.
     */
    @Override
    public Coordinate4D projectPosition(Coordinate4D position)
    {
        Coordinate4D bestPosition;
        Coordinate4D testPosition;
        double dist;
        double distMinus;

        dist = projectionFactor( position, startVector );
        bestPosition = pointAlong( dist, startVector );
        distMinus = bestPosition.spatialDistanceFrom( position );
        dist = projectionFactor( position, endVector );
        testPosition = pointAlong( dist, endVector );
        dist = testPosition.spatialDistanceFrom( position );
        if( !( distMinus < dist ) )
        {
            bestPosition = testPosition;
        }
        return bestPosition;
    }

    private Coordinate4D getStartPoint()
    {
        Coordinate4D startPoint = new Coordinate4D( getPosition() );
        startPoint.plusEquals( startVector );
        return startPoint;
    }
    
    private Coordinate4D getEndPoint()
    {
        Coordinate4D endPoint = new Coordinate4D( getPosition() );
        endPoint.plusEquals( endVector );
        return endPoint;
    }
    
    private Coordinate4D getApexPoint()
    {
        return getPosition();
    }

    /**
     * Rejects the position only when it projects outside the 0 to 1 segment range of both arms.
     * Otherwise the perpendicular feet on both arms are checked against the tolerance res.
     */
    @Override
    public boolean isHitByContent( Coordinate4D pos, double res )
    {
        //  See if we're close to the lines.
        double t;
        double t2;

        t = projectionFactor( pos, startVector );
        t2 = projectionFactor( pos, endVector );
        if( (t < 0 || t > UNIT_VALUE) && (t2 < 0 || t2 > UNIT_VALUE) )

            return false;

        Coordinate4D spt1 = pointAlong( t, startVector );
        Coordinate4D spt2 = pointAlong( t2, endVector );

        return spt1.spatialDistanceFrom( pos ) < res || spt2.spatialDistanceFrom( pos ) < res;
    }
    
    /**
     * Builds a three-vertex polyline in slice coordinates, going start, apex, end, so the drawn
     * path bends at the apex.
     */
    @Override
    public RenderableLayer drawMeasurement( Graphics2D g2d, ImageViewTransform transform )
    {
        Point2D start = transform.worldToSlice( getPositionOf( START_POINT ) );
        Point2D end = transform.worldToSlice( getPositionOf( END_POINT ) );
        Point2D apex = transform.worldToSlice( getPositionOf( APEX_POINT ) );
        
        Polyline polyline = new Polyline( 3 );
        polyline.add( start );
        polyline.add( apex );
        polyline.add( end );
        
        RenderableLayer renderableLayer = new RenderableLayer( getPosition() );
        renderableLayer.addRenderable( polyline );
        renderableLayer.setSelected( isSelected() );
        renderableLayer.setHighlighted( isHighlighted() );

        return renderableLayer;
    }
    
    /**
     * Handles are drawn only while the measurement is selected. The paint is chosen once from the
     * active control point and applied to all three handles.
     */
    @Override
    public void drawContent( Graphics2D g2d, ImageViewTransform transform )
    {
        setupGraphics( g2d );
        measure(g2d, transform).draw( g2d, transform );
        
        if( isSelected() )
        {
            setPaintFor( g2d, getActiveControlPoint() );
            drawHandle( g2d, transform, START_POINT );
            drawHandle( g2d, transform, END_POINT );
            drawHandle( g2d, transform, APEX_POINT );
        }
    }
                
    /**
     * Works in screen space. Each arm's direction is divided by its length, and a zero length is
     * replaced by 1, which adds a zero vector instead of dividing by zero. The reversed sum is
     * then scaled to length valHeight. For example, with the apex at (0,0), start at (10,0), end
     * at (0,10) and valHeight 20, the sum (1,1) reverses to (-1,-1) and scales to about
     * (-14.1,-14.1). Because x is negative, the label is also shifted left by valWidth, then moved
     * down by 8 (20 × 0.4).
     */
    private Point2D getLabelPosition( ImageViewTransform transform, double valWidth, double valHeight )
    {
        //  Offset the label from the apex away from both arms, opposite
        //  to the sum of their unit directions, so it sits outside the angle.
        Point2D sRad1 = transform.worldToScreen( getPositionOf( START_POINT ) );
        Point2D sRad2 = transform.worldToScreen( getPositionOf( END_POINT ) );
        Point2D sCenter = transform.worldToScreen( getPositionOf( APEX_POINT ) );
        double t;
        t = sRad1.distance(sCenter);
        if (t == 0.0)
            t = 1.0;
        double x = (sRad1.getX() - sCenter.getX()) / t;
        double y = (sRad1.getY() - sCenter.getY()) / t;
        t = sRad2.distance(sCenter);
        if (t == 0.0)
            t = 1.0;
        x += (sRad2.getX() - sCenter.getX()) / t;
        y += (sRad2.getY() - sCenter.getY()) / t;
        x *= -1.0;
        y *= -1.0;
        double len = Math.sqrt(x*x + y*y);
        if (len != 0.0)
        {
            x *= valHeight / len * UNIT_VALUE;
            y *= valHeight / len * UNIT_VALUE;
        }
        double horizontalAdjustment = valWidth;
        if (x > 0.0)
            horizontalAdjustment = valHeight * ARC_OFFSET_FACTOR;
        double verticalAdjustment = valHeight * ARC_LABEL_FACTOR; // Offset down from center.
        Point2D newCenter = transform.screenToSlicePoint(
        new Point2D.Double(sCenter.getX() + x - horizontalAdjustment,
                            sCenter.getY() + y + verticalAdjustment));

        return newCenter;
    }
    
    /**
     * Returns t such that apex + t·vector is the foot of the perpendicular from position onto the
     * arm's line. The result is 0 at the apex and 1 at the arm's end.
     */
    private double projectionFactor( Coordinate4D position, Coordinate4D vector )
    {
        Coordinate4D transPos = new Coordinate4D( position );
        transPos.minusEquals( getPosition() );

        double sqrLength = vector.spatialLengthSquared();
        return transPos.spatialDotProduct( vector ) / sqrLength;
    }
    
    /**
     * Inverse of projectionFactor: returns the point apex + factor·vector.
     */
    private Coordinate4D pointAlong( double factor, Coordinate4D vector )
    {
        Coordinate4D result = new Coordinate4D( vector );
        result.timesEquals( factor );
        result.plusEquals( getPosition() );
        return result;
    }
    
    /**
     * The maximum edges start at -Double.MAX_VALUE, not Double.MIN_VALUE, which is positive. The
     * min/max loop over the three screen-space handle points then gives their enclosing box,
     * padded by the scaled line width.
     */
    @Override
    public Rectangle computeContentBounds( Graphics2D g2d, ImageViewTransform transform )
    {
        double left = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;
        
        for( int i = 0; i < HANDLES.length; i++ )
        {
            Point2D scrPt = transform.worldToScreen( computeHandlePoint( HANDLES[i] ) );
            
            double x = scrPt.getX();
            double y = scrPt.getY();
            
            if( x < left )
                left = x;
            
            if( x > right )
                right = x;
            
            if( y < top )
                top = y;
            
            if( y > bottom )
                bottom = y;
        }               
        
        return getBoundingRect( left, top, right, bottom, Measurement.getScaledLineWidth( g2d ) );
    }

    @Override
    public int getResultCount()
    {
        return 1;
    }
    
    @Override
    public String getResultName( int index )
    {
        checkResultIndex( index );
        return "Angle";
    }
    
    /**
     * Uses the angle formula acos(u·v / (|u||v|)), converted to degrees. For example, arms (1,0)
     * and (0,1) give acos(0) = π/2, which is 90 degrees. A zero-length arm returns 0 instead of
     * dividing by zero.
     */
    @Override
    public double getResultValue( int index )
    {
        checkResultIndex( index );
        
        double u = startVector.spatialLength();
        double v = endVector.spatialLength();
        if( u == 0 || v == 0 )
            return 0.0;

        double angleInRadians = Math.acos( startVector.spatialDotProduct(endVector) / u / v );
        return angleInRadians * (180.0 / Math.PI);
    }
    
    @Override
    public String getResultUnit( int index )
    {
        checkResultIndex( index );
        return "degrees";
    }

    @Override
    public boolean isUsable()
    {
        return true;
    }
    
    @Override
    public String toString()
    {
        return "SimpleAngleMeasurementTool "+getLabel()+
            "\n   Start: "+getStartPoint()+
            "\n   Apex:  "+getApexPoint()+
            "\n   End:   "+getEndPoint();
    }
    
    /**
     * Appends the apex and both arm vectors to the superclass description.
     */
    @Override
    public String describe()
    {
        StringBuilder builder = new StringBuilder();
        
        builder.append( "| pos: " ).append( formatCoordinate( getPosition() ) )
            .append( "| vect1:" ).append( formatCoordinate( getStartVector() ) )
            .append( "| vect2:" ).append( formatCoordinate( getEndVector() ) );        
        
        return super.describe()+builder.toString();
    }

    @Override
    public boolean isComplete()
    {
        return true;
    }

    /**
     * Converts the slice-space label point from getLabelPosition back to world coordinates.
     */
    @Override
    public Coordinate4D computeAnchor( Graphics2D g2d, ImageViewTransform transform, double valWidth, double valHeight )
    {
        return transform.sliceToWorld( getLabelPosition( transform, valWidth, valHeight ) );
    }
    
    @Override
    public String getName()
    {
        return TOOL_NAME;
    }
    
}
