/*
 * Picks the measurement tool to start for an image view context, based on the context's
 * VolumeRoiState. When a prerequisite is missing, it returns a DismissibleMessage at the context's
 * coordinate. Otherwise it returns a PolygonalCreationTool whose finisher turns the drawn points
 * into a volume region measurement or a region ROI. resolveIndex picks 0 or 1 from the same state.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.List;

public class ReconstructionValidator implements VersionResolver {
   private static final String MISSING_REGION_MESSAGE = "Please select or create a volume region";
   private static final String MISSING_VOLUME_MESSAGE = "Please select or create a volume";
   private static final String SLICE_SEPARATION_UNKNOWN_MESSAGE = "Cannot determine slice separation";
   private static final String KEY_IMAGE_SLICE_SEPARATION_MESSAGE = "Cannot determine slice separation for key image series";

   @Override
   public Measurement resolveImage(ImageViewContext key) {
      VolumeRoiState state = (VolumeRoiState)key.getRenderState();
      if (state.isKeyImageSeries()) {
         return new DismissibleMessage(key.getCoordinate(), "Cannot determine slice separation for key image series");
      } else {
         VolumeOfInterestTool volume = state.getSelectedVolume();
         if (state.isVolumeMode()) {
            Double sliceSeparation = state.getSliceSeparation();
            if (sliceSeparation == null) {
               return new DismissibleMessage(key.getCoordinate(), "Cannot determine slice separation");
            } else if (volume == null) {
               return new DismissibleMessage(key.getCoordinate(), "Please select or create a volume");
            } else {
               PolygonFinisher finisher = this.createSliceCollector(key.getImageSource(), key.getImageId(), volume, sliceSeparation);
               return new PolygonalCreationTool(key.getCoordinate(), finisher, null);
            }
         } else if (state.getRegion() == null) {
            return new DismissibleMessage(key.getCoordinate(), "Please select or create a volume region");
         } else {
            PolygonFinisher regionFinisher = RoiCreationHandler.finishPolygon(!state.isOpenShape());
            return new PolygonalCreationTool(key.getCoordinate(), regionFinisher, state.getRegion());
         }
      }
   }

   /**
    * Captures the image, volume and separation, so a polygon finished later is measured on the
    * image where it was started.
    */
   private PolygonFinisher createSliceCollector(final ImageSeries imageContext, final ImageId imageId, final VolumeOfInterestTool volume, final double sliceSeparation) {
      return new PolygonFinisher() {
         @Override
         public void finish(List points, Measurement measurement, GraphicToolManager toolManager) {
            // A polygon needs at least three points
            if (points.size() >= 3) {
               VolumeRegionMeasurement regionMeasurement = new VolumeRegionMeasurement(imageContext, imageId, volume, sliceSeparation, points);
               // The measurement is added as a tool before its volume is registered with the
               // container; fewer than three points add nothing.
               toolManager.addTool(regionMeasurement);
               toolManager.getContainer().addVolume(volume);
            }
         }
      };
   }

   @Override
   public int resolveIndex(ImageViewContext key) {
      VolumeRoiState state = (VolumeRoiState)key.getRenderState();
      return state.usesSecondaryIndex() ? 1 : 0;
   }
}
