/*
 * Handles mouse input on image views so a left press can start, extend, select or edit
 * measurements and annotations. Other buttons, and presses not consumed here, fall through to the
 * button tools the superclass dispatches. mousePressed stores handlePress's verdict in measuring,
 * which later decides whether finishDrag and mouseReleased act here or defer to the superclass. A
 * measurement made on press is either finished at once or parked in pendingAnnotation until a drag
 * passes DRAG_THRESHOLD. attach must supply a tool before left presses reach the creation path,
 * since measurementTool and coordinateConverter start null.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MeasurementMouseBinding extends ImageMouseHandler
{
    /**
     * Tool names for which a left press finishes the new annotation immediately instead of waiting
     * for a drag. The strings match ProductInfo constants but are separate literals.
     */
    private static final Set TEXT_ANNOTATION_TYPES =
            CollectionUtilities.finalSet( new String[] { "TEXT-ANNOTATION", "SERIES-TEXT-ANNOTATION",
                    "SPINE-LABELING-ANNOTATION" } );
    /**
     * exceedsTolerance uses this as a cap on the combined point count, not as a distance. With 8
     * points already placed, a new measurement resolving to 3 gives 11 > 10 and is refused.
     */
    private static final int MAX_SNAP_DISTANCE = 10;
    /**
     * The pointer must move strictly more than this many screen units from pressPoint to count as
     * a drag. A move from (0,0) to (5,5), about 7.07, counts; a move from (0,0) to (7,0) does not.
     */
    private static final int DRAG_THRESHOLD = 7;

    private Cursor lastCursor = null;

    /**
     * Both stay null until attach is called, and the creation path in handlePress and
     * finishAnnotation dereferences them.
     */
    private ViewerTool measurementTool = null;
    private VersionResolver coordinateConverter = null;
    /**
     * Result of handlePress for the current gesture. mouseReleased and finishDrag handle the
     * gesture here only when it is true, and otherwise pass it to the superclass.
     */
    private boolean measuring = false;
    private static final Cursor MEASURE_CURSOR = UiResources.TRANSPARENT_CURSOR;
    /**
     * Reset on each press and set only by finishDrag once the pointer passes the threshold.
     * mouseReleased commits a final point only for dragged gestures.
     */
    private boolean dragged = false;
    /**
     * Set when a press added a point that left the active tool visible. finishDrag then leaves the
     * point where it is, and mouseReleased clears the flag.
     */
    private boolean pointCommitted = false;
    private Point2D pressPoint = new Point2D.Double( 0, 0 );
    /**
     * A measurement created on press but not yet added. It is cleared when finished, when
     * mouseDragged moves past the threshold, or on release.
     */
    private ImageViewContext pendingAnnotation;
    /**
     * Kept so attach can fall back to it when the previous handler has no middle tool.
     */
    private final ViewerMouseTool defaultMeasurements;

    private final ToolContext windowContext;

    /**
     * Starts with measurements on the middle button, panning on the right button and as the
     * default, and selection on the left. attach later swaps a measurement tool's handler onto the
     * left button.
     */
    public MeasurementMouseBinding( ToolContext windowContext )
    {
        this.windowContext = windowContext;
        this.defaultMeasurements = ViewerToolFactory.create( windowContext );
        setMiddleTool( defaultMeasurements );
        setRightTool( new PanTool( windowContext ) );
        setDefaultTool( new PanTool( windowContext ) );
        setLeftTool( new SelectTool() );
    }

    /**
     * Installs the tool's own handler on the left button and carries over the previous handler's
     * middle and right tools. If the right tool is missing, the fallback is a new zoom tool,
     * unlike the pan tool the constructor sets.
     */
    public void attach( ViewerTool tool, ImageMouseHandler previous )
    {
        this.measurementTool = tool;
        coordinateConverter = tool.getResolver();
        setLeftTool( tool.createHandler() );

        setMiddleTool( previous.getMiddleTool() );
        if( getMiddleTool() == null )
        {
            setMiddleTool( defaultMeasurements );
        }

        setRightTool( previous.getRightTool() );
        if( getRightTool() == null )
        {
            setRightTool( new ZoomTool( windowContext ) );
        }
    }

    /**
     * This is a reference comparison, so an equal but distinct tool instance gives false.
     */
    public boolean isCurrentTool( ViewerTool tool )
    {
        return measurementTool == tool;
    }

    /**
     * Only asks the view's interactor to reset the view. handlePress calls this for every press on
     * a valid image with a button other than the left.
     */
    public void buildPopupMenu( ImageView view )
    {
        view.getInteractor().onViewReset( view );
    }

    @Override
    public void mousePressed( ImageView view, int buttonText, boolean shiftPrevState, Point2D rotationAngle )
    {
        // Per-gesture state is cleared before handlePress, which may set pendingAnnotation again
        // for the new press.
        pendingAnnotation = null;
        dragged = false;
        pressPoint = rotationAngle;
        measuring = handlePress( view, buttonText, shiftPrevState, rotationAngle );
        // A false result means the press was not consumed here, so the superclass routes it to the
        // button's tool.
        if( !measuring )
        {
            super.mousePressed( view, buttonText, shiftPrevState, rotationAngle );
        }
    }

    private boolean handlePress( ImageView view, int buttonText, boolean shiftPrevState, Point2D rotationAngle )
    {
        // Without a valid image only selection happens, but the press still counts as consumed, so
        // no button tool sees it.
        if( !view.getRenderContext().hasValidImage() )
        {
            applySelection( shiftPrevState, view );
            return true;
        }

        GraphicToolManager measurements = getMeasurements( view );
        // Notifies the first film box that has an editable active measurement before the new press
        // is interpreted; the returned flag is not used.
        resumeEditing( view );

        if( buttonText != MouseEvent.BUTTON1 )
        {
            buildPopupMenu( view );
            measurements.clearSelection();
            return false;
        }
        else if( !isSameViewAsTarget( view ) )
        {
            return false;
        }

        Coordinate4D coordinate = toCoordinate( view, rotationAngle );
        // Precedence: an in-progress measurement takes the point first. Otherwise a measurement
        // under the point is selected for editing, and only if neither applies is a new
        // measurement started.
        if( measurements.isActiveInProgress() )
        {
            if( commitPoint( measurements, coordinate ) )
            {
                pointCommitted = true;
            }
        }
        else if( measurements.selectAndEdit( coordinate ) )
        {
            measurements.select( coordinate );
        }
        else
        {
            // Created before the label test, so a press over a label simply discards it.
            ImageViewContext measurementKey = createMeasurement( coordinate, view );

            // A press on the annotation layer's label area repaints and returns false, letting the
            // superclass tool handle it.
            if( isOverMeasurementLabel( view, rotationAngle ) )
            {
                view.repaint();
                return false;
            }

            if( TEXT_ANNOTATION_TYPES.contains( measurementTool.getName() ) )
            {
                // If the press lands on an existing measurement, that one is selected and nothing
                // new is created.
                if( !measurements.select( coordinate ) )
                {
                    finishAnnotation( view, measurements, measurementKey );
                }
            }
            else
            {
                // Non-text tools wait: finishDrag finishes this once the pointer has moved past
                // DRAG_THRESHOLD, and a release without such a drag discards it.
                pendingAnnotation = measurementKey;
            }
        }
        if( measurements.hasPendingEdit() )
        {
            applyCursor( view, MEASURE_CURSOR );
        }

        // Every consumed press on a valid image reaches this, so the selection updates even when
        // the press only added a point.
        applySelection( shiftPrevState, view );
        view.repaint();
        return true;
    }

    private void finishAnnotation( ImageView view, GraphicToolManager measurements, ImageViewContext measurementKey )
    {
        // Cleared first so that, whichever branch follows, a later finishDrag cannot finish the
        // same annotation again.
        pendingAnnotation = null;

        // The resolved index is added to the current point count and checked against
        // MAX_SNAP_DISTANCE. Over the cap, the selection is cleared and a warning is shown instead
        // of adding anything.
        if( exceedsTolerance( measurements, coordinateConverter.resolveIndex( measurementKey ) ) )
        {
            measurements.clearSelection();
            showWarning( view, Messages.localize( "MeasurementMouseBinding.TooMeasurementTools.Dialog.Title" ) );
            view.repaint();
            return;
        }

        // resolveImage may yield null, in which case nothing is added. The view is notified only
        // when addTool reports that the tool was accepted.
        Measurement tool = coordinateConverter.resolveImage( measurementKey );

        if( tool != null )
        {
            if( measurements.addTool( tool ) )
            {
                view.getInteractor().onViewChanged( view );
                measurements.updateView( view, true );
            }
        }

        if( measurements.hasPendingEdit() )
        {
            applyCursor( view, MEASURE_CURSOR );
        }

        view.repaint();
    }

    /**
     * Only the first AnnotationLayer is tested. Its label bounds are computed with the view's
     * current screen transform, so they compare directly against the screen point. No layer, a
     * null viewport or a disabled layer gives false.
     */
    private static boolean isOverMeasurementLabel( ImageView view, Point2D rotationAngle )
    {
        List list = view.getLayersOfType( AnnotationLayer.class );

        if( !list.isEmpty() )
        {
            AnnotationLayer layer = (AnnotationLayer) list.get( 0 );
            ImageViewport viewport = view.getRenderContext();
            if( viewport != null && layer.isEnabled() )
            {
                return layer.computeBounds( (Graphics2D) view.getGraphics(), viewport.createScreenTransform() ).contains(
                        rotationAngle );
            }
        }
        return false;
    }

    /**
     * Pairs the image model, the rendered image id and the world coordinate with the view's active
     * component handler, which may be null.
     */
    private ImageViewContext createMeasurement( Coordinate4D coordinate, ImageView view )
    {
        ImageViewport viewport = view.getRenderContext();
        return new FixedImageViewContext( viewport.getImageModel(), viewport.getRenderedImageId(), coordinate,
                getWheelTool( view ) );
    }

    private static ComponentEventHandler getWheelTool( ImageView view )
    {
        return view.getCurrentObject().getModel().getActiveComponentHandler();
    }

    /**
     * Returns true when there is no active component handler, or when its component sits in no
     * ImageView. Otherwise it returns true only when that enclosing view is this one.
     */
    private static boolean isSameViewAsTarget( ImageView view )
    {
        ComponentEventHandler activeTool = getWheelTool( view );
        if( activeTool == null )
            return true;

        Component activeView = GuiUtilities.getAncestorOfClass( activeTool.getComponent(),
                ImageView.class );

        if( activeView == null )
            return true;
        else
            return activeView == view;
    }

    private boolean exceedsTolerance( GraphicToolManager measurements, int pointCount )
    {
        return measurements.countPoints() + pointCount > MAX_SNAP_DISTANCE;
    }

    @Override
    public void mouseReleased( ImageView view, int buttonText, Point2D rotationAngle )
    {
        // Cleared on every release, whether measuring or not.
        pointCommitted = false;
        if( measuring )
        {
            Coordinate4D coordinate = toCoordinate( view, rotationAngle );
            GraphicToolManager measurements = getMeasurements( view );
            // A pending annotation at release means no drag finished it. The click instead selects
            // whatever is under the point or clears the selection, and the new measurement is
            // dropped.
            if( pendingAnnotation != null )
            {
                if( !measurements.select( coordinate ) )
                {
                    measurements.clearSelection();
                }
                pendingAnnotation = null;
            }
            // The final point is added only after a real drag. The lead-view test only decides the
            // log level, and the point is committed in both cases.
            if( measurements.isActiveInProgress() && dragged )
            {
                if( !KeyImageUtil.isLeadViewOfSeries( view.getDataSource() ) )
                    Log.warning( "Adding tool on prohibited " + view );
                else
                    Log.trace( "Adding tool on " + view );

                commitPoint( measurements, coordinate );
            }

            // When nothing remains in progress, the cursor is forced to refresh and any edit state
            // is closed before repainting.
            if( !measurements.isActiveInProgress() )
            {
                updateCursor( view, coordinate, measurements, true );
                measurements.cancelInProgress();
                measurements.finishEdit();
                view.repaint();
            }
            // The button's tool hears of the release too, as when not measuring.
            super.mouseReleased( view, buttonText, rotationAngle );
        }
        else
        {
            super.mouseReleased( view, buttonText, rotationAngle );
        }
    }

    @Override
    public void mouseDragged( ImageView view, int buttonText, Point2D currentPoint, Point2D button )
    {
        Coordinate4D coordinate = toCoordinate( view, currentPoint );
        GraphicToolManager measurements = getMeasurements( view );

        // Past the threshold a click-to-create is no longer possible. Once the pending annotation
        // is cleared here, finishDrag finds nothing to finish.
        if( currentPoint.distance( pressPoint ) > DRAG_THRESHOLD )
        {
            // drop the pending annotation.
            if( pendingAnnotation != null )
                pendingAnnotation = null;
        }

        // With no active measurement, or a visible one, the drag acts as a hover that refreshes
        // cursors and highlighting. With an invisible active measurement, the drag moves its
        // current point.
        Measurement active = measurements.getActiveTool();
        if( active == null || active.isVisible() )
        {
            updateHoverCursor( view, currentPoint );
            updateCursor( view, coordinate, measurements, !view.getCursor().equals( getDefaultCursor() ) );

            ElementPair hit = measurements.hitTestTool( coordinate );
            Graphics2D graphics = (Graphics2D) view.getGraphics();
            Rectangle2D changeBounds = null;
            // Every completed tool is un-highlighted and the bounds of those previously
            // highlighted are gathered. The hit tool is then highlighted and added, so the repaint
            // covers the old and new highlights only.
            for( Measurement each : (List<Measurement>) measurements.getCompletedTools() )
            {
                boolean prevState = each.isHighlighted();
                each.setHighlighted( false );
                changeBounds = accumulateBounds( view, changeBounds, graphics, each, prevState );
            }
            if( hit != null )
            {
                hit.getVolume().setHighlighted( true );
                changeBounds = accumulateBounds( view, changeBounds, graphics, hit.getVolume(), true );
            }
            // The accumulated union is truncated component by component into an integer Rectangle
            // for the partial repaint.
            if( changeBounds != null )
                view.repaint( new Rectangle( (int) changeBounds.getX(), (int) changeBounds.getY(),
                        (int) changeBounds.getWidth(), (int) changeBounds.getHeight() ) );
        }
        else
        {
            moveActivePoint( view, coordinate );
        }
    }

    /**
     * Adds the tool's drawn bounds and, when present, its label bounds, but only for a tool whose
     * previous highlight state was true. Otherwise prevBounds comes back unchanged, possibly null.
     */
    private Rectangle2D accumulateBounds( ImageView view, Rectangle2D prevBounds, Graphics2D graphics,
                                          Measurement tool, boolean prevState )
    {
        if( prevState == true )
        {
            prevBounds = unionBounds( prevBounds, tool.getBounds( graphics, view.getRenderContext()
                    .createScreenTransform() ) );
            Rectangle noteBounds = view.getAnnotationModel().getBoundsFor( graphics, tool );
            if( noteBounds != null )
            {
                prevBounds = unionBounds( prevBounds, noteBounds );
            }
        }
        return prevBounds;
    }

    /**
     * Returns the second rectangle while the accumulated one is still null; otherwise returns a
     * new union of both.
     */
    private Rectangle2D unionBounds( Rectangle2D bounds, Rectangle2D prevResult )
    {
        if( bounds == null )
            return prevResult;
        else
            return bounds.createUnion( prevResult );
    }

    @Override
    public void finishDrag( ImageView view, int buttonText, Point2D pressCursor, Point2D currentCursor )
    {
        // The point given as pressCursor is measured against pressPoint to detect a drag. A
        // pending annotation is finished on the first call that sees the drag.
        if( !dragged && pressCursor.distance( pressPoint ) > DRAG_THRESHOLD )
        {
            dragged = true;
        }
        if( dragged && pendingAnnotation != null )
        {
            finishAnnotation( view, getMeasurements( view ), pendingAnnotation );
        }

        if( measuring )
        {
            // For a measuring left-button drag, the active point follows the pointer, clamped into
            // the view, unless the press already committed a point. Other buttons do nothing while
            // measuring.
            if( buttonText == MouseEvent.BUTTON1 )
            {
                if( pointCommitted )
                    return;

                pressCursor = clampToViewport( view, pressCursor );
                moveActivePoint( view, toCoordinate( view, pressCursor ) );
            }
        }
        else
        {
            super.finishDrag( view, buttonText, pressCursor, currentCursor );
        }
    }

    /**
     * Repaints the union of the measurement bounds before and after the move, so the old position
     * is erased. The active tool's label area is repainted as well.
     */
    private void moveActivePoint( ImageView view, Coordinate4D coordinate )
    {
        GraphicToolManager measurements = getMeasurements( view );
        if( measurements.getActiveTool() == null )
            return;
        Graphics2D graphics = (Graphics2D) view.getGraphics();
        Rectangle oldBounds = measurements.getBounds( graphics );
        measurements.movePoint( coordinate );
        Rectangle newBounds = measurements.getBounds( graphics );
        // Annotation layout is invalidated after the move so that the label bounds read next match
        // the new position.
        view.getAnnotationModel().invalidate( graphics, true );
        Rectangle annotationBounds = view.getAnnotationModel().getBoundsFor( graphics, measurements.getActiveTool() );
        // Rectangle.add grows newBounds in place to cover oldBounds. When the new bounds are
        // missing, the old ones are repainted alone.
        if( newBounds == null )
            newBounds = oldBounds;
        else if( oldBounds != null )
            newBounds.add( oldBounds );

        if( newBounds != null )
            view.repaint( newBounds );

        if( annotationBounds != null )
            view.repaint( annotationBounds );

    }

    /**
     * The default cursor is used unless the point hits the active measurement. In that case the
     * measurement picks a cursor for the hit element, and force applies it even when unchanged.
     */
    private void updateCursor( ImageView view, Coordinate4D coordinate, GraphicToolManager measurements, boolean force )
    {
        ElementPair hit = measurements.hitTestTool( coordinate );
        if( hit == null || measurements.getActiveTool() != hit.getVolume() )
        {
            applyCursor( view, getDefaultCursor() );
        }
        else
        {
            ImageViewTransform transform = view.getRenderContext().createScreenTransform();
            Cursor cursor = hit.getVolume().cursorFor( hit.getGrid(), coordinate, transform );
            if( !force && cursor == lastCursor )
                return;

            applyCursor( view, cursor );
        }
    }

    private Coordinate4D toCoordinate( ImageView view, Point2D pt )
    {
        // Converts the screen point to a world coordinate through the view's current screen
        // transform.
        return view.getRenderContext().createScreenTransform().screenToWorld( pt );
    }

    private GraphicToolManager getMeasurements( ImageView view )
    {
        // The view's interactor serves as the measurement manager for that view.
        return view.getInteractor();
    }

    /**
     * Scans the series views of the viewer's layout. For the first whose current view has an
     * editable active measurement, it notifies that view and returns true; it returns false when
     * none is found.
     */
    private boolean resumeEditing( ImageView view )
    {
        Viewer viewer = ((Viewer) view.getDataSource().getContext());
        for( Iterator iterator = viewer.getImageLayout().getSeriesViews().iterator(); iterator.hasNext(); )
        {
            FilmBox box = (FilmBox) iterator.next();
            GraphicToolManager measurements = box.getCurrentView().getInteractor();

            if( measurements.canEditActive() )
            {
                measurements.onViewChanged( box.getCurrentView() );
                return true;
            }
        }
        return false;
    }

    private ToolContext getWindowContext( ImageView view )
    {
        return view.getDataSource().getContext();
    }

    private void showWarning( ImageView view, String message )
    {
        // Both the message passed in and the dialog title come from localized keys.
        getWindowContext( view ).showWarningDialog( message,
                Messages.localize( "MeasurementMouseBinding.Warning.Dialog.Title" ) );
    }

    @Override
    public void hoverOutsideGraphic( ImageView view, int buttonText, Point2D rotationAngle )
    {
        GraphicToolManager measurements = getMeasurements( view );
        Coordinate4D coordinate = toCoordinate( view, rotationAngle );
        // Only during a measuring gesture does hovering select the measurement under the point or
        // clear the selection. It then updates the view with false, where finishAnnotation passes
        // true.
        if( measuring )
        {
            if( !measurements.select( coordinate ) )
                measurements.clearSelection();
            measurements.updateView( view, false );
        }
    }

    /**
     * Returns true only when, after the point is added, an active measurement exists and is
     * visible. handlePress uses this to set pointCommitted.
     */
    private boolean commitPoint( GraphicToolManager measurements, Coordinate4D point )
    {
        measurements.addPoint( point );

        Measurement active = measurements.getActiveTool();
        if( active != null && active.isVisible() )
            return true;

        return false;
    }

    /**
     * A press selects the view in its viewing area; with control down it toggles the view's film box
     * in the multiple selection instead.
     */
    private void applySelection( boolean controlDown, ImageView view )
    {
        FilmBox filmBox = view.getDataSource();
        if( controlDown )
        {
            SynchronizedToolFeature.getMultipleSelection( windowContext ).toggleMultipleSelection( filmBox );
        }
        else
        {
            // Without control down, the viewing area selects by the film box's grid index and this
            // view's index.
            filmBox.getViewingArea().selectSeriesAt( filmBox.getGridIndex(), view.getIndex() );
        }
    }

    /**
     * The default tool's cursor at the point, as a move with no measurement in progress shows it.
     */
    private void updateHoverCursor( ImageView view, Point2D at )
    {
        // Falls back to the platform default cursor when no default tool is set.
        applyCursor( view, getDefaultTool() == null ? Cursor.getDefaultCursor() : getDefaultTool().getCursorAt( view, at ) );
    }

    /**
     * The point moved inside the view, so a drag past its edge keeps the point on the image area.
     */
    private static Point2D clampToViewport( ImageView view, Point2D at )
    {
        // Clamps each axis into 0 to size minus 1: with a width of 512, x = 600 becomes 511 and x
        // = -3 becomes 0.
        return new Point2D.Double( Math.max( 0, Math.min( at.getX(), view.getWidth() - 1 ) ),
                                   Math.max( 0, Math.min( at.getY(), view.getHeight() - 1 ) ) );
    }
}
