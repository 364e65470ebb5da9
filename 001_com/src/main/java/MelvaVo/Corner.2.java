package MelvaVo;

/**
 * The declaration order is not the stepping order; ImageStepper keeps its own corner sequences.
 */
public enum Corner {
  TOP_LEFT,
  TOP_RIGHT,
  BOTTOM_LEFT,
  BOTTOM_RIGHT
}
