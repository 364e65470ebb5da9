package MelvaVo;

/**
 * The viewer of a session to bring to the front when its frames are shown again (after a lock or a
 * pause).
 */
public interface FocusState {

    Viewer getShowOnTop();

    void setShowOnTop(Viewer viewer);
}
