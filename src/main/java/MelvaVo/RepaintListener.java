package MelvaVo;

/**
 * Render callback; the magnifying glass repaints its image view through it. onChanged is run when
 * an observed value changes, so the owner can redraw.
 */
public interface RepaintListener {
  default void onRepaint() {
  }

	default void onChanged() {
	}
}
