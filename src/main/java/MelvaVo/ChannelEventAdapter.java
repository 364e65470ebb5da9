/*
 * Gives every ChannelEventListener callback an empty body, so a subclass overrides only the
 * connection events it needs and the rest are ignored.
 */
package MelvaVo;

/**
 * A ChannelEventListener that ignores every event; subclasses override the ones they need.
 */
public abstract class ChannelEventAdapter implements ChannelEventListener
{
    public void onChatEvent(ChatConversation conversation)
    {
    }

    public void onConnected(ChatConnection connection)
    {
    }

    public void onLoggedIn(String user, FeatureLookup features)
    {
    }

    public void reconnectionSuccessful()
    {
    }

    public void reconnectionFailed(Exception error)
    {
    }

    public void reconnectingIn(int seconds)
    {
    }

    public void connectionClosed()
    {
    }

    public void connectionClosedOnError(Exception error)
    {
    }
}
