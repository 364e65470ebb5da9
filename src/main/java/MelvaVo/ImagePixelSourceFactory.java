/*
 * Builds an ImageBuffer view of one image in a series. Width, height and intercept are read once
 * at creation, while pixel rows and bit depth are fetched from the series on each call.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

public class ImagePixelSourceFactory {

  public static final ImageBuffer createPixelSource(final ImageSeries imageContext, final ImageId imageId) {

    final int width = imageContext.getImageParameters(imageId).getWidth();
    final int height = imageContext.getImageParameters(imageId).getHeight();
    final double rescaleIntercept = ImageAreaUtil.computeImageArea(imageContext, imageId);

    return new ImageBuffer() {

      @Override
      public int getWidth() {
        return width;
      }

      @Override
      public int getHeight() {
        return height;
      }

      @Override
      public void fillRow(final int rowNumber, final short[] buffer) {
        // Reads buffer.length pixels starting at rowNumber times buffer.length, so the buffer must
        // be exactly one row wide; for a 512-wide image, row 3 starts at pixel 1536.
        imageContext.getImageData(imageId).readPixels(buffer, rowNumber * buffer.length, buffer.length);
      }

      @Override
      public boolean isSigned() {
        return false;
      }

      @Override
      public int getBitDepth() {
        return SeriesHeaderUtils.getPixelValueShift(imageContext.getSeriesHeader(), imageId);
      }

      @Override
      public double getRescaleIntercept() {
        return rescaleIntercept;
      }

    };

  }

}
