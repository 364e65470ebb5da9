/*
 * Pairs an image series with a single image id and holds both unchanged after construction;
 * neither reference is checked for null.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public class ImageEntry
{
  private final ImageSeries source;
  private final ImageId imageId;

  public ImageEntry(ImageSeries source, ImageId imageId)
  {
    this.source = source;
    this.imageId = imageId;
  }

  public ImageSeries getSource()
  {
    return source;
  }

  public ImageId getImageId()
  {
    return imageId;
  }
}
