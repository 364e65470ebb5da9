package MelvaVo;

/**
 * Where an overlay descriptor's text goes among the overlay's text rows.
 */
public enum OverlayHint {
    OVERLAY_ROW_TOP_LEFT
}
