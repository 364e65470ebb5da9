/*
 * Describes one image in two ways. The primary image is computed from the stack, and the rendered
 * image is the one the renderer last used. For each it gives the stack position, image id,
 * slice-to-screen converter and display parameters.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.SliceToScreenConverter;

public interface ImageSource {

  public StackPositionIndex getPrimaryImageRef();

  public ImageId getPrimaryImageId();

  public StackPositionIndex getRenderedImageRef();

  public ImageId getRenderedImageId();

  public SliceToScreenConverter getPrimarySliceConverter();

  public SliceToScreenConverter getRenderedSliceConverter();

  public DisplayParameters getPrimaryDisplayParameters();

  public DisplayParameters getRenderedDisplayParameters();
}
