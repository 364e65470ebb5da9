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
   * Does nothing: applying to a film box, inside its bounds or not, has no effect on this view.
   */
  @Override
  public void applyTo(FilmBox filmBox, boolean insideBounds) {
  }
}
