package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Adapts view to a {@link ImageViewHandler2}.
 */
public class ImageViewAdapter extends ImageViewHandler2 {

  public ImageViewAdapter(ImageView imageView) {
    super(imageView);
  }

  /**
   * Tags are ignored: enabling or disabling one has no effect on this view.
   */
  @Override
  public void applyTag(TagDefinition2 tag, boolean enable) {
  }
}
