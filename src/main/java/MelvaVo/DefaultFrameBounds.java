/*
 * Default frame width, height and origin; ViewerContext uses the same literals as fractions of the
 * screen.
 */
package MelvaVo;

public final class DefaultFrameBounds {

  public static final double DEFAULT_WIDTH = 0.75;
  public static final double DEFAULT_HEIGHT = 0.75;
  public static final double DEFAULT_X = 0.1;
  public static final double DEFAULT_Y = 0.1;

  private DefaultFrameBounds() {
    // not instantiable
  }
}
