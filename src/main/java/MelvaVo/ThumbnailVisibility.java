package MelvaVo;

/**
 * Whether the thumbnail view is shown, shared by the viewers of one session so that toggling it in
 * one viewer carries over to the next. Thumbnails start shown.
 */
public class ThumbnailVisibility {
    private boolean visible = true;

    /**
     * Synchronized so a flag set on one thread is seen by viewers that read it on another.
     */
    public synchronized boolean isVisible() {
        return visible;
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }
}
