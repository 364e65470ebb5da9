package MelvaVo;

/**
 * A class that responds to overlay updates.
 *
 */
public interface OverlayChangeListener {

    /**
     * Called when the overlay changes.
     */
    public void onOverlayChanged();
}
