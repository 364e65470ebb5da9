/*
 * Checks whether an image series can be resliced into a volume and, when it can, opens a derived
 * series over the same images with the volume geometry computed up front. The static
 * getReformatError methods return a reason for the user, or null when the series passes. create
 * requires that check to pass, builds a header with a new random UID, and asks SingleSeriesReader
 * for a reader whose loader constructs this class. The constructor sorts the images by slice
 * position, then derives the voxel-to-world transform from the first and last image grids and the
 * pixel normalization from the series header. Image parameters are served from the source series
 * through the id mapping.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.ImageGridUtils;
import com.syrobex.lib.imaging.transform.ImageNormalizer;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.LinearTransform3D;
import com.syrobex.lib.imaging.transform.UniformVoxelToWorldTransform;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.tools.lib.math.DoubleRange;

import java.util.Collections;
import java.util.List;

public class ImageValidator extends ImageStackSeries {
   public static final int MIN_PARALLEL_IMAGES = 10;
   private static final int MIN_GRID_SIZE = 2;
   private final LinearTransform3D voxelToWorldTransform;
   private final LinearTransform1D normalizedPixelTransform;
   private final DoubleRange pixelRange;
   private final ImageNormalizer imageNormalizer;

   /**
    * Requires the inherited voxel-to-world transform to be a UniformVoxelToWorldTransform, else
    * throws IllegalStateException; the sorted id list must hold at least one image because its
    * first and last entries are read.
    */
   public ImageValidator(TransferQueue reader, ImageSeries context, ImageIdMapping mapping) {
      super(reader, context, mapping);
      // computeVoxelToWorldTransform takes the first and last entries as the two ends of the
      // stack, so the list must already be in slice order.
      List imageIds = this.getSortedImages();
      if (!(this.getVoxelToWorld() instanceof UniformVoxelToWorldTransform)) {
         throw new IllegalStateException("ReformatSourceDataset requires a UniformVoxelToWorldTransform - found " + this.getVoxelToWorld().getClass().toString());
      } else {
         this.voxelToWorldTransform = this.computeVoxelToWorldTransform(imageIds);
         this.imageNormalizer = SeriesHeaderUtils.createImageNormalizer(this.getSeriesHeader(), imageIds);
         this.normalizedPixelTransform = this.imageNormalizer.getNormalizedPixelValueTransform();
         this.pixelRange = new DoubleRange(this.imageNormalizer.getGlobalPixelMinimum(), this.imageNormalizer.getGlobalPixelMaximum());
      }
   }

   public boolean hasVaryingScales() {
      return !this.imageNormalizer.allScalesAreIdentical();
   }

   public LinearTransform1D getPixelToNormalizedTransform(ImageId imageId) {
      return this.imageNormalizer.getPixelToNormalizedPixelTransform(imageId);
   }

   public LinearTransform1D getNormalizedPixelTransform() {
      return this.normalizedPixelTransform;
   }

   public DoubleRange getPixelRange() {
      return this.pixelRange;
   }

   /**
    * Sorts the list returned by getImageIds in place with the slice-position comparator and
    * returns that same list.
    */
   public List getSortedImages() {
      List imageIds = this.getImageIds();
      Collections.sort(imageIds, ImageSeriesUtils.createSlicePositionComparator(this));
      return imageIds;
   }

   private LinearTransform3D computeVoxelToWorldTransform(List imageIds) {
      // With a single image the first and last entries are the same; an empty list throws
      // IndexOutOfBoundsException here.
      ImageParameters firstParameters = this.getImageParameters((ImageId)imageIds.get(0));
      ImageParameters lastParameters = this.getImageParameters((ImageId)imageIds.get(imageIds.size() - 1));
      return ImageGridUtils.computeVoxelToWorldLinearTransform3D(firstParameters.getImageGrid(), lastParameters.getImageGrid(), imageIds.size());
   }

   public LinearTransform3D getVoxelToWorldTransform() {
      return this.voxelToWorldTransform;
   }

   @Override
   public void load() {
      super.load();
   }

   @Override
   public ImageParameters getImageParameters(ImageId imageId) {
      // Parameters come from the source series for the mapped id, then are wrapped together with
      // this series' image id.
      ImageParameters sourceParameters = this.getSourceSeries().getImageParameters(this.getImageMapping().mapSourceToTarget(imageId));
      return new ReplacedImageParameters(imageId, sourceParameters);
   }

   public static String getReformatError(ImageSeries context, List imageIds) {
      return getReformatErrorChecked(context, imageIds, true);
   }

   /**
    * Checks run in a fixed order and the first failure's message is returned; null means the
    * series passed. A null imageIds list is replaced by the largest grid group of the series
    * before the count check.
    */
   public static String getReformatErrorChecked(ImageSeries context, List imageIds, boolean checkSliceThickness) {
      if (!context.isDataReady()) {
         return "Spatial coordinates are not calibrated.  The location and pixel size of each image must be known.  This series does not have all the required information.";
      } else if (context instanceof FilterKind) {
         return "Series is a reconstruction.  The series is an orthogonal MPR reconstruction.  Computing a reconstruction of this series will not provide any additional views.";
      } else if (context.isReconstructed()) {
         return "Series is a key image series.  Computing a reconstruction must be done on a true series.";
      } else if (context.getModality() == Modality.MG) {
         return "Series is a mammography image series and is not suitable for reconstruction.";
      } else {
         if (imageIds == null) {
            imageIds = ImageGridGroupingFactory.createImageGrouping(context).getLargestGroup();
         }

         // The count check must come before the reads below, since ten or more ids guarantee that
         // the entries at index 0 and 1 exist.
         if (!hasMinimumImageCount(imageIds.size())) {
            return "Series must have at least 10 parallel, equidistant and equal-size images.";
         } else {
            ImageParameters firstParameters = context.getImageParameters((ImageId)imageIds.get(0));
            if (!isMinimumGridSize(firstParameters.getWidth(), firstParameters.getHeight())) {
               return "Images are smaller than 2x2. The series must have images with at least 2 rows and 2 columns.";
            } else if (checkSliceThickness) {
               ImageParameters secondParameters = context.getImageParameters((ImageId)imageIds.get(1));
               float maxSliceThickness = VolumeReformatController.getMaxSliceThickness();
               // The gap is the spatial distance between the first two image origins: with origins
               // 3.0 apart and a maximum of 2.5 the message is returned, and with a maximum of 5
               // the result is null.
               return secondParameters.getImageOriginWorld().spatialDistanceFrom(firstParameters.getImageOriginWorld()) > maxSliceThickness ? "Dataset must have a maximum slice thickness of : " + maxSliceThickness + " in order to reformat" : null;
            } else {
               return null;
            }
         }
      }
   }

   public static boolean isMinimumGridSize(int width, int height) {
      return width >= 2 && height >= 2;
   }

   public static boolean hasMinimumImageCount(int imageCount) {
      return imageCount >= 10;
   }

   /**
    * Skips the slice-thickness check and lets getReformatErrorChecked pick the largest group
    * itself, then turns any message into an IllegalArgumentException.
    */
   public static void requireReslicable(ImageSeries context) {
      String error = getReformatErrorChecked(context, null, false);
      if (error != null) {
         throw new IllegalArgumentException("Dataset cannot be resliced: " + error);
      }
   }

   public static ImageValidator create(SeriesSet seriesSet, ImageSeries context, List imageIds) {
      requireReslicable(context);
      ImageListSeriesHeader header = new ImageListSeriesHeader(context.getSeriesHeader(), Uid.getRandomUid(), context.getSeriesHeader().getSeriesDescription(), imageIds);
      // When the source header lacks element 442, the new header gets an override value from a
      // fresh random UID.
      if (!context.getSeriesHeader().hasElement(442)) {
         header.setOverrideValue(Uid.getRandomUid());
      }

      ImageIdMapping mapping = ImageStackSeries.buildMapping(header);
      // The loader captures context and mapping, and each open call builds an ImageValidator over
      // the given transfer queue.
      DirectoryLockLoader loader = new DirectoryLockLoader() {
         @Override
         public ImageSeries open(DirectoryLock lock, TransferQueue reader) {
            return new ImageValidator(reader, context, mapping);
         }
      };
      SeriesRequest series = new SeriesRequest(header, context.getImageSource(), loader);
      // The cast expects the reader returned to be one produced by this loader.
      ImageValidator validator = (ImageValidator)SingleSeriesReader.acquireReader(seriesSet, series, SeriesCategory.internal);
      return validator;
   }
}
