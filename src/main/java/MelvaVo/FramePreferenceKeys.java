/*
 * Preference key names for the stored window position and size; ViewerContext reads and writes the
 * same strings as literals.
 */
package MelvaVo;

public final class FramePreferenceKeys {

  public static final String KEY_WINDOW_X = "Window X";
  public static final String KEY_WINDOW_Y = "Window Y";
  public static final String KEY_WINDOW_WIDTH = "Window Width";
  public static final String KEY_WINDOW_HEIGHT = "Window Height";

  private FramePreferenceKeys() {
    // not instantiable
  }

}
