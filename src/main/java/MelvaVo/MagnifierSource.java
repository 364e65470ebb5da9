package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

/**
 * The magnifying glass by the name that MagnifierTool gives the source of an image view's
 * annotation layer.
 */
public class MagnifierSource extends MagnifyingGlassTool {

  /**
   * Adds nothing of its own; both arguments go straight to the MagnifyingGlassTool constructor.
   */
  public MagnifierSource(ImageView imageView, PreferenceNodeInterface preferences) {
    super(imageView, preferences);
  }
}
