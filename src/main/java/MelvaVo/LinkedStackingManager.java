/*
 * Keeps the image grid of each registered series view and, when the user stacks one series, moves
 * another view to the slice lying at the same place. registerManualStacking must have run for both
 * views before stackSeriesToMatch can do anything. stackSeriesToMatch looks up both grids and
 * requires their plane normals to be within about 45 degrees. It then maps the secondary overlay
 * plane's midpoint and normal into the base grid's space and locates a slice whose orientation is
 * within 10 degrees of that normal. When a slice is found that differs from the current range, the
 * base view's sequence and image index are updated and the view is repainted.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.BoundedPlane;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.ImageGridUtils;
import com.syrobex.lib.imaging.transform.LinearTransform3D;
import com.syrobex.lib.imaging.transform.OrientationFilter;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.imaging.transform.VectorOrientation;

import java.util.WeakHashMap;

public class LinkedStackingManager
{
   /**
    * cos(pi/18) is about 0.985, the tolerance handed to VectorOrientation.isParallel for a
    * 10-degree match.
    */
   public final static double COS_10_DEGREES = Math.cos( Math.PI / 18 );

   /**
    * cos(pi/4) is about 0.707, used as the looser 45-degree tolerance for whether two series may
    * be stacked at all.
    */
   private final static double COS_45_DEGREES = Math.cos( Math.PI / 4 );

   // Store a map, keeping the owning SeriesView as a weak reference to prevent
   // a memory leak.
   private final WeakHashMap gridsBySeries = new WeakHashMap();

   // Records the image grid of a displayed series view for later linked stacking.
   public void registerManualStacking( FilmBox seriesView )
   {
      // Keys are held weakly by the WeakHashMap, so an entry disappears once its FilmBox is no
      // longer strongly referenced elsewhere.
      String prefix = "Manual linked stacking registration for SeriesView " + seriesView + ": ";
      Log.trace( prefix + " registration begins." );

      // Removing first means a view that fails the checks below ends up unregistered instead of
      // keeping a stale grid.
      gridsBySeries.remove( seriesView );
      // only deal with series that are loaded
      ImageViewport view = seriesView.getView( 0 ).getRenderContext();
      // Only the render context of view 0 is checked.
      if( !isDisplayed( view ) )
      {
         Log.trace( prefix + "Not registering this SeriesView because it's not being displayed." );
         return;
      }
      Coordinate4D sliceNormal = getSliceNormal( view );
      if( sliceNormal == null )
      {
         Log.trace( prefix + "Not registering this SeriesView because it has no sliceNormal." );
         return;
      }
      // Get the grid for this series and save it.
      ImageGrid grid = view.getImageParameters().getImageGrid();
      gridsBySeries.put( seriesView, grid );
      Log.trace( prefix + "done. Series UID is " + seriesView.getSeriesDataset().getSeriesUid() );
   }

   /**
    * Get grid.
    */
   private ImageGrid getImageGrid( FilmBox seriesView )
   {
      // Returns null for a view that was never registered or was dropped by
      // registerManualStacking.
      return (ImageGrid) gridsBySeries.get( seriesView );
   }

   private static Coordinate4D getSliceNormal( ImageViewport view )
   {
      BoundedPlane imagePlane2 = view.getImagePlane();
      if( imagePlane2 == null )
      {
         return null;
      }
      return imagePlane2.getNormal();
   }

   private static boolean isDisplayed( ImageViewport view )
   {
      // Both a valid image and a loaded series model are required.
      return view.hasValidImage() && view.getSeriesModel().isLoaded();
   }

   /**
    * Moves the base series view to the slice matching the series being stacked.
    */
   public void stackSeriesToMatch( FilmBox baseSeriesView, final FilmBox seriesView )
   {
      // These placeholders stay in the log prefix unless verbose logging is on; the uid lookup
      // catches NullPointerException and logs "null" instead.
      String uid = "";
      String viewportLabel = "[,]";
      if( Log.isVerbose() )
      {
         try
         {
            uid = baseSeriesView.getSeriesDataset().getSeriesUid();
         }
         catch( NullPointerException e )
         {
            uid = "null";
         }
         viewportLabel = "[" + baseSeriesView.getGridIndex() + "," + baseSeriesView.getView( 0 ).getIndex() + "]";
      }
      final String prefix = "Manual stacking seriesView, uid " + uid + ", in viewport " + viewportLabel + ": ";
      // This trace reads the stacked view's uid whether or not verbose logging is on.
      Log.trace( prefix + "Trying to match this series with series uid " + seriesView.getSeriesDataset().getSeriesUid()
                         + " being stacked in viewport [" + baseSeriesView.getGridIndex() + ","
                         + baseSeriesView.getView( 0 ).getIndex() + "]." );

      // just need to consider the compatible series
      ImageGrid masterGrid = getImageGrid( baseSeriesView );
      ImageGrid stackedGrid = getImageGrid( seriesView );

      // Either view may be missing from the map because it was never registered or failed
      // registration.
      if( masterGrid == null || stackedGrid == null )
      {
         Log.trace( prefix + "Not stacking this series because ImageGrid is null." );
         return;
      }
      // The pixel-plane normals must be within about 45 degrees of each other.
      if( !VectorOrientation.isParallel( COS_45_DEGREES, masterGrid.getPixelBoundedPlane().getNormal(),
                                         stackedGrid.getPixelBoundedPlane().getNormal() ) )
      {
         Log.trace( prefix + "Not stacking this series because it's not parallel to series being stacked by user." );
         return;
      }

      final RenderContext stackState = baseSeriesView.getRenderContext();
      final ImageSeries series = stackState.getImage();
      // -1 marks "no slice found". It stays -1 if the frames of reference differ, the transform
      // fails, or the locator finds nothing, and the update below is then skipped.
      StackPositionIndex _currentStack = new StackPositionIndex( -1 );

      // Taken from the secondary image parameters of the stacked view's first render context, not
      // from the registered grid.
      final ImageGrid overlayGrid =
         seriesView.getView( 0 ).getRenderContext().getSecondaryImageParameters().getImageGrid();

      try
      {
         // Compared with ==, so both grids must hold the same frame-of-reference object.
         if( stackedGrid.getFrameOfReference() == overlayGrid.getFrameOfReference() )
         {
            LinearTransform3D overlayToMasterAlign = ImageGridUtils.calculateGridAlignment( stackedGrid, masterGrid );

            final BoundedPlane overlayImagePlane = overlayGrid.getImageBoundedPlane();

            // The overlay plane's midpoint and normal are mapped into the master grid's space; the
            // normal is renormalized so the angle test compares directions only.
            Coordinate4D transformedMaster = overlayToMasterAlign.transform( overlayImagePlane.getMidpoint() );
            final Coordinate4D normal3 =
               overlayToMasterAlign.transformVector( overlayImagePlane.getNormal() ).normalizeSpatialLength();
            AbsoluteLocation absoluteLocation =
               new AbsoluteLocation( masterGrid.getFrameOfReference(), transformedMaster );
            // Only slices whose orientation is within 10 degrees of the mapped normal are
            // candidates.
            OrientationFilter orientationFilter = new OrientationFilter()
            {
               @Override
               public boolean acceptOrientation( Coordinate4D orientation )
               {
                  return VectorOrientation.isParallel( COS_10_DEGREES, normal3, orientation );
               }
            };

            _currentStack =
               ImageSliceLocator.locateSlice(
                  series, stackState.getSortedStack(), absoluteLocation, null, orientationFilter );
         }
      }
      catch( TransformException e )
      {
         Log.exception( "Unable to calculate transformation between image grids ", e );
      }
      // Acts only when a slice was found and it differs from the sequence's current range, which
      // avoids repainting when nothing would move.
      if( _currentStack.getPosition() != -1 && !stackState.getSequence().getRange().equals( _currentStack ) )
      {
         stackState.setVisible( true );
         // The navigator receives the slice position plus the view's stack offset; for example,
         // position 12 with offset 3 sets image index 15.
         stackState.getSequence().applyTransform( _currentStack );
         // The frame's index in the sorted stack (as the view counts it) is set after the frame
         // itself. The view is then invalidated before it is repainted.
         NavigationController.setImageIndex( baseSeriesView.getCurrentView(),
                                             _currentStack.getPosition() + baseSeriesView.getCurrentView().getRenderContext().getStackOffset() );
         baseSeriesView.invalidate();
         baseSeriesView.repaint();
         Log.trace( prefix + "Series has been stacked to new position " + _currentStack.getPosition() );
      }
      else
      {
         Log.trace( prefix + "Not stacking this series because new calculated position is the same as current position: "
                            + _currentStack.getPosition() );
      }
   }
}
