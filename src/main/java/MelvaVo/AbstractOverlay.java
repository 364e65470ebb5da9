/*
 * A measurement that only draws. Every result accessor is final and reports nothing, it is never
 * complete, and reset and recalculate do nothing, while it can still be relocated. pad widens a
 * rectangle by PADDING on each side.
 */
package MelvaVo;

import java.awt.geom.Rectangle2D;

public abstract class AbstractOverlay extends Measurement {

  public static final int PADDING = 5;

  public AbstractOverlay() {
  }

  public AbstractOverlay(AbstractOverlay initial) {
    super(initial);
  }

  @Override
  public final int getResultCount() {
    return 0;
  }

  @Override
  public final String getResultName(int index) {
    return null;
  }

  @Override
  public final String getResultUnit(int index) {
    return null;
  }

  @Override
  public final double getResultValue(int index) {
    return 0.0;
  }

  @Override
  public final boolean isComplete() {
    return false;
  }

  @Override
  public final void reset() {
  }

  @Override
  public final void recalculate() {
  }

  @Override
  public boolean isRelocatable() {
    return true;
  }

  /**
   * For example, x 10, y 20, 100 by 50 becomes x 5, y 15, 110 by 60.
   */
  public static Rectangle2D pad(Rectangle2D bounds) {
    return new Rectangle2D.Double(
        bounds.getX() - PADDING,
        bounds.getY() - PADDING,
        bounds.getWidth() + 2 * PADDING,
        bounds.getHeight() + 2 * PADDING);
  }
}
