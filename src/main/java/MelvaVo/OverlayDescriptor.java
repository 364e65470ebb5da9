package MelvaVo;

import Viewer.Imaging.SliceDisplay.RenderableOverlay.OverlayHint;

/**
 * One line of overlay text supplied by a graphic provider, with the place it goes.
 */
public class OverlayDescriptor {
    /**
     * Both fields are set once and never change; neither is checked for null.
     */
    private final String text;
    private final OverlayHint hint;

    public OverlayDescriptor(String text, OverlayHint hint) {
        this.text = text;
        this.hint = hint;
    }

    public String getText() {
        return text;
    }

    public OverlayHint getHint() {
        return hint;
    }
}
