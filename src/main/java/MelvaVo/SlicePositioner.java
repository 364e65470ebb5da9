/*
 * Moves the slice plane of a reformatted image view and keeps its zoom, slice sequence and shared
 * viewing location in step. The constructor needs a FilterKind dataset, builds a ReslicePlane from
 * it and caches the current frame of reference. Each move first sets the plane on the mapper, then
 * applyPosition pushes zoom, coordinate and stack value to the view and refreshes it. moveViewTo
 * projects this view's location onto another view's plane and stores the result in the viewing
 * area.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.BoundedPlane;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ParametricLine;
import com.syrobex.lib.rendering.ImageParameters;

public class SlicePositioner
{
   private final ImageView view;
   private final ViewTransform sliceMapper;

   private FrameOfReference frameOfReference;
   
   public SlicePositioner(ImageView view)
   {
      this.view = view;
      // The check runs before the cast, so a non-reformatted dataset fails with
      // IllegalArgumentException and not ClassCastException.
      if(!(this.view.getDataset() instanceof FilterKind))
      {
         throw new IllegalArgumentException("Target ImageView should contain a reformated Dataset");
      }
      FilterKind mprDataSet = (FilterKind) this.view.getDataset();
      sliceMapper = new ReslicePlane(mprDataSet.getResliceSettings(), mprDataSet.getFoviaDataset());
      // The frame of reference is read once here and reused by later location lookups.
      frameOfReference = getImageParameters().getFrameOfReference();
   }
   
   public Coordinate4D getCurrentCoordinate()
   {
      ViewingArea vArea = view.getDataSource().getViewingArea();
      AbsoluteLocation loc = vArea.getLocation(frameOfReference);
      // If no location exists for the frame of reference, ZERO_COORD is returned, never null.
      Coordinate4D result = Coordinate4D.ZERO_COORD;
      if(loc != null)
      {
         result = loc.getCoordinate4D();
      }
      return result;
   }

   /**
    * Passing stack index 0 resets the slice sequence to its first position.
    */
   public void moveAndScroll(Coordinate4D slicePoint, Coordinate4D normalVector, Coordinate4D rowDir, double pixelZoom)
   {
      sliceMapper.setPoints(slicePoint, normalVector, rowDir);
      applyPosition(slicePoint, pixelZoom, new StackPositionIndex(0));
   }
   
   /**
    * A null index makes applyPosition keep the viewport's current stack offset.
    */
   public void moveAndRefresh(Coordinate4D slicePoint, Coordinate4D normalVector, Coordinate4D rowDir, double pixelZoom)
   {
      sliceMapper.setPoints(slicePoint, normalVector, rowDir);
      applyPosition(slicePoint, pixelZoom, null);
   }
   
   public void setSliceWithDistance(double distance, Coordinate4D normalVector, Coordinate4D pixelSpacing)
   {
      sliceMapper.setPlane(distance, normalVector, pixelSpacing);
      // The current pixel aspect zoom is passed back in, so zoom is unchanged.
      applyPosition(pixelSpacing, view.getRenderContext().getPixelAspectZoom(), null);
   }

   public BoundedPlane getCurrentPlane()
   {
      // Returns null when there is no view or no secondary image, so callers must check for null.
      if (view != null && view.getRenderContext().hasSecondaryImage())
      {
         return view.getRenderContext().getSecondaryImagePlane();
      }
      else
      {
         return null;
      }
   }

   public void moveViewTo(ImageView targetView, Coordinate4D normalVector)
   {
      ImageParameters currentParams = getImageParameters();
      ViewingArea vArea = view.getDataSource().getViewingArea();
      BoundedPlane targetPlane = targetView.getRenderContext().getImagePlane();
      
      // Unlike getCurrentCoordinate, there is no null check here, so a location must exist for the
      // cached frame of reference.
      Coordinate4D slicePoint = targetPlane.projectToPlane(vArea.getLocation(frameOfReference).getCoordinate4D());
      Coordinate4D normalDirection = targetPlane.projectVectorToPlane(currentParams.getNormalVector());
      
      ParametricLine normalLine = new ParametricLine(slicePoint, normalDirection);
      // The nearest point is found on a line through the projected location, running along this
      // view's normal projected onto the target plane.
      Coordinate4D nearestPoint = normalLine.computeLocation(normalLine.computeDisplacement(normalVector));
      // Uses the frame of reference read fresh from the current image parameters, not the cached
      // field.
      vArea.setLocation(targetView, new AbsoluteLocation( currentParams.getFrameOfReference(), nearestPoint));
   }

   private ImageParameters getImageParameters()
   {
      return view.getDataset().getImageParameters(view.getCurrentImageId());
   }

   /** Return true if target view is a 3D ImageView */
   public boolean isInMprMode()
   {
      return MprUtils.isView3D(view);
   }

   private void applyPosition(Coordinate4D slicePoint, double pixelZoom, StackPositionIndex value)
   {
      ImageViewport vState = view.getRenderContext();
      // The viewport's sequence must be a WorldReferenceSliceManager, or the cast throws.
      WorldReferenceSliceManager slManager = (WorldReferenceSliceManager) view.getViewport().getSequence();
      // Zoom, coordinate and stack value are all set before the refresh, so one redraw shows every
      // change.
      vState.setPixelAspectZoom(pixelZoom);
      slManager.setCoordinate(slicePoint);
      if(value == null)
      {
         slManager.setValue(vState.getStackOffset());
      } 
      else
      {
         slManager.setValue(value.getPosition());
      }
      MprUtils.refreshView(view, true);
   }
}
