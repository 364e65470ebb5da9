package MelvaVo;

/**
 * Frame state that also owns a scroll-gesture controller and a ColorRules instance. It releases
 * both in dispose.
 */
public class ViewerHost extends FrameState {
    private final ImageScrollerController gestureHandler;
    private final ColorRules statusUpdater;

    public ViewerHost(final Viewer viewer) {
        super(viewer);
        gestureHandler = new ImageScrollerController(viewer);
        statusUpdater = new ColorRules(viewer);
    }

    @Override
    public void dispose() {
        // The base state is disposed first. Then the gesture listeners are unregistered and the
        // status updater is disposed.
        super.dispose();
        gestureHandler.unregisterListeners();
        statusUpdater.dispose();
    }

    @Override
    public void createKeyHandler() {
        keyBindings = new ViewerKeyHandler((Viewer)viewer);
    }

    /**
     * Replaces the key bindings and re-lays out the frame so the new bindings take effect.
     */
    public void setSession(final KeyBindingRegistry session) {
        this.keyBindings = session;
        refreshLayout();
    }

    public ImageScrollerController getGestureHandler() {
        return gestureHandler;
    }

    public ColorRules getStatusUpdater() {
        return statusUpdater;
    }
}
