package MelvaVo;

/**
 * Hears that a viewer window was closed.
 */
public interface ContextCloseListener {
    /**
     * Receives the viewer whose window was closed.
     */
    void onClosed(Viewer viewer);
}
