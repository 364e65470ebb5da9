package MelvaVo;

/**
 * Implementations get the closed viewer and compare it with their own, as the reformat controller
 * does. The other callbacks open or invite to a conversation with a roster contact, add or remove
 * channel listeners, and report start and end.
 */
public interface ViewerListener {
    default void onClosed(Viewer viewer) {
    }

    default void openConversation(RosterContact widget) {
    }

    default void inviteToConversation(RosterContact widget, MessageSource labelEx) {
    }

    default void addChannelListener(ChannelListener layerStackPanel) {
    }

    default void removeChannelListener(ChannelListener layerStackPanel) {
    }

    default void onStart() {
    }

    default void onEnd() {
    }
}
