/*
 * Builds an ImageGridGrouping that lays image grids out in rows of a given column count. A series
 * is first turned into a list of grids by asking it for each image's parameters and taking their
 * grid. That list and the column count then go to the library factory. The overloads that take no
 * count use 4 columns per row.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.ImageGridGrouping;
import com.syrobex.lib.rendering.ImageParameters;

import java.util.ArrayList;
import java.util.List;

public class ImageGridGroupingFactory
{
  public static final int DEFAULT_GRID_SIZE = 4;
  
  public static ImageGridGrouping createImageGrouping(final ImageSeries imageContext) {
    // Uses 4 columns per row, the same value as DEFAULT_GRID_SIZE.
    return createImageGrouping(imageContext, 4);
  }
  
  public static ImageGridGrouping createImageGrouping(final ImageSeries imageContext, final int numberOfColumnsPerRow) {
    return createImageGrouping(collectImageGrids(imageContext), numberOfColumnsPerRow);
  }
  
  public static ImageGridGrouping createImageGrouping(final List imageGrids) {
    return createImageGrouping(imageGrids, 4);
  }
  
  /**
   * The column count is not checked here; it is passed to the library as given.
   */
  private static ImageGridGrouping createImageGrouping(final List imageContext, final int imagesInARow) {
    return ImageGridGrouping.createImageGridGrouping(imageContext, imagesInARow);
  }
  
  /**
   * Gives one grid per image id, in the series' image id order; an empty series gives an empty
   * list.
   */
  private static List collectImageGrids(final ImageSeries imageContext) {
    final List imageIds = imageContext.getSeriesInfo().getImages();
    final List imageGrids = new ArrayList();
    for (final Object imageId : imageIds) {
      // Each image id is cast to ImageId, so an element of any other type throws
      // ClassCastException.
      final ImageParameters imageParameters = imageContext.getImageParameters((ImageId)imageId);
      imageGrids.add(imageParameters.getImageGrid());
    }
    return imageGrids;
  }
}
