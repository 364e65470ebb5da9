/*
 * Draws, on this view, the line where the plane of another viewport's secondary image meets this
 * view's secondary image plane, labelled with that image's 1-based position. Subclasses say which
 * viewport that is through getOtherView. onSelected subscribes to selection and image-change
 * events on a HelpSource, and onDeselected must undo it. eventReceived filters those events and
 * calls refreshFor or refresh; both recompute the line in updateLine and then repaint the image
 * view. Painting, bounds and the enabled state are all delegated to the shared overlay object.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.BoundedLine;
import com.syrobex.lib.imaging.transform.BoundedPlane;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.EventObject;

public abstract class ImageSwapperBase extends ImageViewSelection implements EventListener
{
    /**
     * Tolerance passed to isOrthogonal when deciding whether to fall back to a projected, dashed
     * line.
     */
    private static final double SAME_PLANE_TOLERANCE = 0.0001;
    /**
     * Holds the computed line, dash style and label; every painting and bounds method below reads
     * from it.
     */
    public MeasurementLineAnnotation overlay = new MeasurementLineAnnotation();

    public ImageSwapperBase( ImageView imageView )
    {
        super( imageView );
    }

    public abstract ImageViewport getOtherView();

    @Override
    public boolean isAcceptable( ImageViewport f )
    {
        // Both views need a secondary image plane, because updateLine intersects the two planes.
        return f != null
               && isSameFrameOfReference( f )
               && isSameStudy( f )
               && getViewedPresentation().getDisplayedDataset() != f.getDisplayedDataset()
               && getViewedPresentation().getSecondaryImagePlane() != null && f.getSecondaryImagePlane() != null;
    }

    @Override
    public void onSelected( HelpSource dl )
    {
        // The same listener instance is registered for both event types, so onDeselected has to
        // remove both.
        dl.addEventListener( ImageViewSelectedEvent.class, this );
        dl.addEventListener( ImageViewImageChangedEvent.class, this );
    }

    @Override
    public void onDeselected( HelpSource dl )
    {
        dl.removeEventListener( ImageViewSelectedEvent.class, this );
        dl.removeEventListener( ImageViewImageChangedEvent.class, this );
    }

    @Override
    public void eventReceived( EventObject e )
    {
        final FilmBox series = getImageView().getDataSource();
        // Events are ignored entirely while this view's film box does not render.
        if ( !( series.isRenderEnabled() ) )
            return;

        // The source is cast to ImageView, so an event from any other source type throws
        // ClassCastException here.
        final ImageView source = (ImageView)e.getSource();
        if ( !isSameSeries( source ) )
            return;

        // An ImageViewSelectedEvent from the same series always retargets. An ImageViewImageChangedEvent retargets
        // only if it comes from the selected context, or refreshes in place if it comes from this
        // view.
        if ( e instanceof ImageViewSelectedEvent )
        {
            refreshFor( source );
        }
        else if ( e instanceof ImageViewImageChangedEvent )
        {
            if ( source.getRenderContext() == getSelection() )
                refreshFor( source );
            else if ( source == getImageView() )
                refresh();
        }
    }

    @Override
    public void paintOverlay( Graphics2D g, ImageViewTransform transform )
    {
        overlay.paintOverlay( g, transform );
    }

    @Override
    public Rectangle computeBounds( Graphics2D g, ImageViewTransform transform )
    {
        return overlay.computeBounds( g, transform );
    }

    @Override
    public Rectangle getRectangle( ImageViewTransform transform )
    {
        return overlay.getRectangle( transform );
    }

    @Override
    public boolean isEnabled()
    {
        return overlay.isEnabled();
    }

    private void updateLine()
    {
        final ImageViewport otherSelection = getOtherView();
        final BoundedPlane currentImagePlane = getViewedPresentation().getSecondaryImagePlane();
        if ( otherSelection != null && otherSelection.hasSecondaryImage() && currentImagePlane != null )
        {
            final BoundedPlane otherImagePlane = otherSelection.getSecondaryImagePlane();
            boolean dashed = false;
            // intersect can return null, for example when the planes do not meet within their
            // bounds; the fallback below then applies only if they are orthogonal within the
            // tolerance.
            BoundedLine line = currentImagePlane.intersect( otherImagePlane );
            if ( line == null && isNearlyOrthogonal( currentImagePlane, otherImagePlane ) )
            {
                line = currentImagePlane.projectedIntersection( otherImagePlane );
                dashed = true;
            }
            // If neither call yields a line, the overlay gets a null line and dashed false, but
            // the label is still set.
            overlay.setLine( line );
            overlay.setDashed( dashed );
            // The label is 1-based: an image at position 4 shows "5".
            overlay.setText( Integer.toString( otherSelection.getSecondaryImageRef().getPosition() + 1 ) );
        }
        else
        {
            // The casts pick the setLine and setText overloads for a null argument.
            overlay.setLine( (BoundedLine)null );
            overlay.setText( (String)null );
        }
    }

    private boolean isNearlyOrthogonal( BoundedPlane currentImagePlane, BoundedPlane otherImagePlane )
    {
        return currentImagePlane.isOrthogonal( otherImagePlane, SAME_PLANE_TOLERANCE );
    }

    public void refresh()
    {
        updateLine();
        this.getImageView().refresh();
    }

    /**
     * A null source does nothing. Unlike refresh, this sets the selection to the source's render
     * context before recomputing the line.
     */
    public void refreshFor( ImageView source )
    {
        if ( source != null )
        {
            setSelection( source.getRenderContext() );
            updateLine();
            this.getImageView().refresh();
        }
    }
}
