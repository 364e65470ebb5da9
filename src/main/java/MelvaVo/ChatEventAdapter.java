package MelvaVo;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatState;

/**
 * A ChatConversationListener that ignores every call; subclasses override the ones they need.
 */
public abstract class ChatEventAdapter implements ChatConversationListener
{
    /**
     * Every method is empty, so a subclass overriding only onMessageReceived ignores sent
     * messages, chat states and errors.
     */
    public void onMessageReceived(Message message)
    {
    }

    public void onMessageSent(Message message)
    {
    }

    public void onChatState(ChatState chatState)
    {
    }

    public void onError(int errorCode, String errorText)
    {
    }
}
