package MelvaVo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;

/**
 * Geometry of an image view used when stepping through the corners of an image: the part of the
 * image that is shown and the screen area it is fitted into.
 */
public class ViewGeometry {

  /** The image area, in image pixels, that the view shows: the whole image. */
  public static Rectangle getVisibleArea(final ImageViewport viewState) {
    // The origin is always 0,0; the view shows the full image width and height.
    return new Rectangle(0, 0, viewState.getImageParameters().getWidth(), viewState.getImageParameters().getHeight());
  }

  /**
   * The screen area shrunk to the screen aspect ratio (width over height), as the linear transform
   * scale does it; zero or negative keeps the area as given.
   */
  public static Dimension2D scaleToAspectRatio(final Dimension screenSize, final double screenAspectRatio) {
    double width = screenSize.getWidth();
    double height = screenSize.getHeight();
    if (screenAspectRatio > 0) {
      // For example, 1000x500 with ratio 1 gives 500x500, and with ratio 4 gives 1000x250.
      if (width > height * screenAspectRatio) {
        width = height * screenAspectRatio;
      }
      else {
        height = width / screenAspectRatio;
      }
    }
    // Rounded to whole pixels.
    return new Dimension((int) Math.round(width), (int) Math.round(height));
  }

  /** Whether the width limits the fit of the image (its width stretched by the pixel aspect ratio). */
  public static boolean isWidthConstrained(final Dimension2D targetSize, final Rectangle image, final double imageAspectRatio) {
    // Compares the two scale factors. For example, a 400x300 target and a 200x100 image at ratio 1
    // give 2 <= 3, so width limits; a tie also counts as width.
    return targetSize.getWidth() / (image.width * imageAspectRatio) <= targetSize.getHeight() / image.height;
  }
}
