package MelvaVo;

/**
 * A control that a protocol step drives: whether it is ready and shown, and its activation,
 * refresh, reset and release.
 */
public interface ViewerControl {
    /**
     * Readiness is reported apart from visibility, which isVisible gives.
     */
    public boolean isReady();

    public boolean isVisible();

    public void activate();

    public void refresh();

    public void reset();

    public void dispose();

    public void close();
}
