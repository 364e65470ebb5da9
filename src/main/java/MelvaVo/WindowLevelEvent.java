package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.EventObject;

/**
 * Posted when the user changes the window level of an image view, with the change applied, so
 * that synchronised views can apply the same change.
 */
public class WindowLevelEvent extends EventObject {
    /**
     * A change, not a resulting window, so each receiving view applies it to its own current
     * window level.
     */
    private final double deltaX;
    private final double deltaY;

    public WindowLevelEvent(ImageView view, double deltaX, double deltaY) {
        super(view);
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public double getDeltaX() {
        return deltaX;
    }

    public double getDeltaY() {
        return deltaY;
    }
}
