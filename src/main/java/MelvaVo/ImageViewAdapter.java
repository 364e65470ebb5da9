package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * Adapts view to a {@link LinkedViewHandler}.
 */
public class ImageViewAdapter extends LinkedViewHandler {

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
