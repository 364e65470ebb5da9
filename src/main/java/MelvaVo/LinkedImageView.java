/*
 * Maintains a crosshair marker whose point is the primary view's current location, mapped into the
 * slice coordinates of a selected secondary view. The selection's render context comes from the
 * optional secondary view at construction. It is replaced whenever an ImageViewSelectedEvent
 * arrives, and such events are received only between onSelected and onDeselected. The marker
 * recomputes its point on every call, and painting, bounds, rectangle and enabled state all
 * delegate to it.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.rendering.ImageParameters;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.EventObject;

public class LinkedImageView extends ImageViewSelection implements EventListener
{
   private CrossHairMarker sliceLocator;

   public LinkedImageView(final ImageView imageView, final ImageView secondaryImageView)
   {
      super(imageView);
      // Without a secondary view, no selection is set until an ImageViewSelectedEvent arrives.
      if ( secondaryImageView != null )
      {
         setSelection(secondaryImageView.getRenderContext());
      }
      sliceLocator =
            new CrossHairMarker()
            {
               @Override
               public Point2D getPoint()
               {
                  final ImageParameters secondaryParams = getSliceState(LinkedImageView.this).getSecondaryImageParameters();
                  final AbsoluteLocation primaryCoord =
                        imageView.getDataSource().getViewingArea().getLocation(secondaryParams.getFrameOfReference());
                  // Outside the secondary slice the method returns null, meaning there is no
                  // crosshair point.
                  if ( secondaryParams.isInSliceWorld(primaryCoord) )
                  {
                     final Point2D slice = secondaryParams.transformWorldToSlice(primaryCoord);
                     return slice;
                  }
                  return null;
               }
            };
   }

   @Override
   public boolean isAcceptable(final ImageViewport imageViewport)
   {
      // Only viewports sharing both the frame of reference and the study are accepted; null is
      // rejected.
      return (imageViewport != null) && isSameFrameOfReference(imageViewport) && isSameStudy(imageViewport);
   }

   @Override
   public boolean isEnabled()
   {
      return sliceLocator.isEnabled();
   }

   @Override
   public void paintOverlay(
         final Graphics2D graphics, final ImageViewTransform imageViewTransform)
   {
      sliceLocator.paintOverlay(graphics, imageViewTransform);
   }

   @Override
   public Rectangle computeBounds(
         final Graphics2D graphics, final ImageViewTransform imageViewTransform)
   {
      return sliceLocator.computeBounds(graphics, imageViewTransform);
   }

   @Override
   public Rectangle getRectangle(final ImageViewTransform imageViewTransform)
   {
      return sliceLocator.getRectangle(imageViewTransform);
   }

   @Override
   public void onSelected(final HelpSource helpSource)
   {
      helpSource.addEventListener(ImageViewSelectedEvent.class, this);
   }

   @Override
   public void onDeselected(final HelpSource helpSource)
   {
      helpSource.removeEventListener(ImageViewSelectedEvent.class, this);
   }

   @Override
   public void eventReceived(final EventObject event)
   {
      // Selection events are ignored while this view's data source is detached. The event source
      // must be an ImageView, or the cast throws.
      if ( !getImageView().getDataSource().isAttached() )
      {
         return;
      }
      final ImageView imageView = (ImageView)event.getSource();
      setSelection(imageView.getRenderContext());
      getImageView().refresh();
   }

   public static ImageViewport getSliceState(final LinkedImageView imageView)
   {
      return imageView.getViewedPresentation();
   }
}
