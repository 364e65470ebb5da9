/*
 * Mouse tool that tilts the slice plane of a resliced view by dragging. On press it stores the
 * start point and the current image's row and column vectors and switches to faster interpolation.
 * Each drag computes a new orientation from those stored vectors, so rotations do not accumulate
 * between events. Release restores the scroller and normal interpolation. Every handler first
 * checks that the view allows tilting.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageParameters;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public class TiltTool extends ViewerMouseTool{
    
    private static final double HALF_PI = 1.5707963267948966D;
    private SlicePositioner sliceMapper;
    private Point2D startPoint;
    private Coordinate4D rowVector;
    private Coordinate4D columnVector;
    private double startAngle;
    /**
     * Whether the scroller was visible before the press, so release shows it again only in that
     * case.
     */
    private boolean previousState = true;

    @Override
    public Cursor getDefaultCursor(){
        return UiResources.TILT_CURSOR;
    }

    @Override
    public ImageIcon getIcon(){
        return IconLoader.getScaledIcon( "tilt_cursor32.png", 18, 18 );
    }

    @Override
    public void onMousePress( ImageView view, Point2D point2d ) {
        if( !isTiltAllowed( view ) ){ return; }

        // Scroller visibility is saved before hiding it, so release can restore the earlier state.
        previousState = view.hasScroller();
        view.hideScroller();
        startPoint = point2d;
        ImageSeries dataset = view.getDataset();
        ImageParameters imageParameters = dataset.getImageParameters( dataset.getSeriesImageId() );
        rowVector = imageParameters.getRowVector();
        columnVector = imageParameters.getColumnVector();
        sliceMapper = new SlicePositioner( view );
        ImageViewport state = view.getRenderContext();
        state.setInterpolationMediumFast();
        // The pixel aspect zoom read here is passed unchanged to every later move call.
        startAngle = state.getPixelAspectZoom();
    }

    @Override
    public void onMouseDrag( ImageView view, Point2D point, Point2D newPoint ) {
        if( !isTiltAllowed( view ) ){ return; }

        // A drag without an accepted press is ignored, because startPoint is null until
        // onMousePress runs and is cleared again on release.
        if( startPoint == null ){ return; }

        double dx = point.getX();
        double dy = point.getY();

        int height = view.getHeight();
        int width = view.getWidth();
        double deltaX = dx - startPoint.getX();
        double deltaY = dy - startPoint.getY();
        // Dragging across the smaller view dimension tilts by 0.8 * PI
        double angle = Math.PI * 0.800000000000000D / Math.min( width, height );
        // Example for a 500×400 view: the angle per pixel is 0.8π/400, about 0.00628 rad. A 100 px
        // horizontal drag gives about 0.628 rad, and a 300 px vertical drag gives 1.885 rad, which
        // is clamped to HALF_PI.
        double normalAngle = deltaX * angle;
        double tiltAngle = Math.max( -HALF_PI, Math.min( HALF_PI, deltaY * angle ) );
        // The row is rotated about the column by the horizontal angle, and the column is rotated
        // about that new row by the negative vertical angle. The cross products rebuild a row
        // perpendicular to the new column.
        Coordinate4D rotatedRow = Coordinate4D.rotateVector( rowVector, columnVector, normalAngle );
        Coordinate4D row2 = columnVector.cross( rotatedRow );
        Coordinate4D newColumn = Coordinate4D.rotateVector( columnVector, rotatedRow, -tiltAngle );
        Coordinate4D newRow = row2.cross(newColumn);

        // 2D views move from the positioner's current coordinate, while 3D views pivot on the
        // world midpoint of the volume.
        if( !MprUtils.isView3D( view ) ){
            sliceMapper.moveAndRefresh( sliceMapper.getCurrentCoordinate(), newRow, newColumn, startAngle );
            return;
        }

        // 3D views are expected to hold an FilterKind; any other dataset throws
        // ClassCastException.
        FilterKind originalDataset = (FilterKind)view.getDataset();
        FoviaSourceDataset foviaDataset = originalDataset.getFoviaDataset();
        sliceMapper.moveAndScroll(foviaDataset.getMidpointWorld(), newRow, newColumn, startAngle);

    }

    @Override
    public void onMouseRelease( ImageView imageview, Point2D point2d ) {
        if( !isTiltAllowed( imageview )) {return;}

        // Restores the scroller only if it was shown before the press, then ends the drag by
        // clearing startPoint.
        if( previousState ) {imageview.showScroller();}
        startPoint = null;
        imageview.getRenderContext().setInterpolationNormal();
    }

    /**
     * Tilting needs a reslice, a dataset whose location equals SeriesCategory.internalVisible, and
     * a non-empty dataset; all three must hold.
     */
    private static boolean isTiltAllowed( ImageView view ) {
        if( !MprUtils.hasReslice( view )){ return false;}

        if( !SeriesCategory.internalVisible.equals( view.getDataset().getDataset().getLocation() ) ){ return false;}

        if( view.getDataset().isEmpty() ){ return false;}

        return true;
    }
}
