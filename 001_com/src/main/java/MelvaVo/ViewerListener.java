package MelvaVo;

/**
 * Implementations get the closed viewer and compare it with their own, as the reformat controller
 * does. The other callbacks report roster contact and channel listener changes, plus start and end.
 */
public interface ViewerListener {
    default void onClosed(Viewer viewer) {
    }

    default void onContactAdded(RosterContact widget) {
    }

    default void onContactChanged(RosterContact widget, MessageSource labelEx) {
    }

    default void onChannelListenerAdded(ChannelListener layerStackPanel) {
    }

    default void onChannelListenerRemoved(ChannelListener layerStackPanel) {
    }

    default void onStart() {
    }

    default void onEnd() {
    }
}
