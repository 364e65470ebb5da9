/*
 * Resolves an image context to the shared non-editable annotation while keeping spine labeling
 * frames in step. Each frame of reference gets at most one LabelingController in the tool model,
 * created on first use. For sagittal slices the frame's labeling layer moves to the context's
 * coordinate; for any other orientation the model's frames are cleared.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.rendering.ImageParameters;

public class SliceGeometryHandler implements VersionResolver {

   /**
    * One shared instance is returned for every resolved image.
    */
   private static final IdentityTextAnnotation IDENTITY = new IdentityTextAnnotation();
   private final ToolContext context;

   public SliceGeometryHandler(ToolContext context) {
      this.context = context;
   }

   @Override
   public Measurement resolveImage(ImageViewContext imageContext) {
      ImageSeries image = imageContext.getImageSource();
      ImageId id = imageContext.getImageId();
      ImageParameters imageParameters = image.getImageParameters(id);
      double sliceLocation = getSliceLocation(image, id);
      // The frame is looked up or registered before the orientation check, so this also happens
      // for non-sagittal images.
      SpineLabelingLayer annotationLayer = getFrameState(context, imageParameters.getFrameOfReference(), sliceLocation);
      if (isSagittal(imageParameters.getNormalVector())) {
         annotationLayer.moveTo(imageContext.getCoordinate());
      } else {
         context.getModel().clearFrames();
      }

      return IDENTITY;
   }

   private SpineLabelingLayer getFrameState(ToolContext toolContext, FrameOfReference frameOfReference, double sliceLocation) {
      LabelingController viewFrame = getOrCreateFrame(toolContext, frameOfReference, sliceLocation);
      return viewFrame.getStrategy();
   }

   /**
    * The value comes from the series' getMagnificationFactor for this image.
    */
   public static double getSliceLocation(ImageSeries imageContext, ImageId imageId)
   {
      // The series that owns the id is resolved first, and the value is read from that series.
      ImageSeries seriesProvider = imageContext.resolveSeries(imageId);
      return seriesProvider.getMagnificationFactor(imageId);
   }

   public static LabelingController getViewFrame(ImageView imageView) {
      double sliceLocation = getSliceLocation(imageView.getDataset(),
              imageView.getCurrentImageId());
      // The view's current object serves as the tool context.
      return getOrCreateFrame(imageView.getCurrentObject(), imageView
              .getRenderContext().getImageParameters()
              .getFrameOfReference(), sliceLocation);
   }

   public static LabelingController getOrCreateFrame(ToolContext toolContext, FrameOfReference frameOfReference,
                                                     double sliceLocation) {
      LabelingController localViewFrame = toolContext.getModel().findFrame(frameOfReference);
      // The slice location only seeds a new controller; an existing controller for the same frame
      // of reference is returned unchanged.
      if (localViewFrame == null) {
         localViewFrame = new LabelingController(toolContext,
                 frameOfReference, sliceLocation);
         toolContext.getModel().registerFrame(localViewFrame);
      }
      return localViewFrame;
   }

   public static boolean isSagittal(Coordinate4D coordinate) {
      return ViewOrientation.getViewOrientationFromSliceNormal(coordinate) == ViewOrientation.SAGITTAL;
   }

   @Override
   public int resolveIndex(ImageViewContext imageContext) {
      // Every context resolves to index 0.
      return 0;
   }
}
