/*
 * Immutable pairing of a VOI LUT transform with a required label and an optional window index.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.syrobex.lib.rendering.VoiLutTransform;

public class LutPreset {
  private final VoiLutTransform transform;
  private final String label;
  /**
   * Set to -1 when the two-argument constructor is used.
   */
  private final int windowIndex;

  public LutPreset(final VoiLutTransform transform, final String description, final int windowIndex) {
    // checkNotNull throws NullPointerException for a null label; the transform is not checked, yet
    // toString reads its window level.
    this.label = Preconditions.checkNotNull(description);
    this.transform = transform;
    this.windowIndex = windowIndex;
  }

  public LutPreset(final VoiLutTransform transform, final String description) {
    this(transform, description, -1);
  }

  public int getWindowIndex() {
    return this.windowIndex;
  }

  public String getLabel() {
    return this.label;
  }

  public VoiLutTransform getTransform() {
    return this.transform;
  }

  @Override
  public String toString() {
    return "[" + this.getClass().getName() + ":" + this.label + ", " + this.transform.getWindowLevel() + "]";
  }
}
