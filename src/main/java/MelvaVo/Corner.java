package MelvaVo;

/**
 * Corner reported by BaseOverlayRenderer.getOverlayInfo and passed on to the extra overlays. The
 * declaration order is not the stepping order; ImageStepper keeps its own corner sequences.
 */
public enum Corner {
    NORTH_EAST,
    NORTH_WEST,
    SOUTH_EAST,
    SOUTH_WEST,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
