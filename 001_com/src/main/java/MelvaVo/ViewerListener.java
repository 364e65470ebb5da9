package MelvaVo;

/**
 * Implementations get the closed viewer and compare it with their own, as the reformat controller
 * does.
 */
public interface ViewerListener {
    void onClosed(Viewer viewer);
}
