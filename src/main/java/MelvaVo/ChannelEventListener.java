package MelvaVo;

/**
 * Hears a ChatConnection: a conversation started, connected, logged in with the server's
 * features, and the state of the connection.
 */
public interface ChannelEventListener
{
    void onChatEvent(ChatConversation conversation);

    void onConnected(ChatConnection connection);

    void onLoggedIn(String user, FeatureLookup features);

    /**
     * reconnectingIn counts in seconds; reconnectionFailed and connectionClosedOnError carry the
     * exception that ended the attempt.
     */
    void reconnectionSuccessful();

    void reconnectionFailed(Exception error);

    void reconnectingIn(int seconds);

    void connectionClosed();

    void connectionClosedOnError(Exception error);
}
