package MelvaVo;

/**
 * Render callback; the magnifying glass repaints its image view through it.
 */
public interface RepaintListener {
  void onRepaint();
}
