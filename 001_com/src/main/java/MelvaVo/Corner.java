package MelvaVo;

/**
 * Corner reported by OverlayRenderer4.getOverlayInfo and passed on to the extra overlays.
 */
public enum Corner {
    NORTH_EAST,
    NORTH_WEST,
    SOUTH_EAST,
    SOUTH_WEST
}
