package MelvaVo;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatState;

/**
 * Receives what happens in one chat: messages in and out, the other side's chat state, and errors.
 */
public interface ChatConversationListener
{
    public abstract void onMessageReceived(Message message);

    public abstract void onMessageSent(Message message);

    public abstract void onChatState(ChatState chatState);

    /**
     * ChatChannelDispatcher.fireIndexedText calls this with its source as errorCode and its
     * message as errorText.
     */
    public abstract void onError(int errorCode, String errorText);
}
