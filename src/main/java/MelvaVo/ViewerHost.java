package MelvaVo;

/**
 * Frame state that also owns a scroll-gesture controller and a ColorRules instance. It releases
 * both in close.
 */
public class ViewerHost extends AbstractViewerSession {
    private final ImageScrollerController gestureHandler;
    private final ColorRules statusUpdater;

    public ViewerHost(final Viewer viewer) {
        super(viewer);
        gestureHandler = new ImageScrollerController(viewer);
        statusUpdater = new ColorRules(viewer);
    }

    @Override
    public void close() {
        // The base state is closed first. Then the gesture listeners are unregistered and the
        // status updater is disposed.
        super.close();
        gestureHandler.unregisterListeners();
        statusUpdater.dispose();
    }

    @Override
    public void initHandlers() {
        keyBindingRegistry = new ViewerKeyHandler((Viewer)topic);
    }

    /**
     * Replaces the key bindings and re-lays out the frame so the new bindings take effect.
     */
    public void setSession(final KeyBindingRegistry session) {
        this.keyBindingRegistry = session;
        registerKeyBindings();
    }

    public ImageScrollerController getGestureHandler() {
        return gestureHandler;
    }

    public ColorRules getStatusUpdater() {
        return statusUpdater;
    }
}
