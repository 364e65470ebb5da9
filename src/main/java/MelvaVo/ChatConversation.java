/*
 * Contract for one chat thread: participants join or leave as listeners, messages, text and chat
 * state are sent through it, it has a thread id and it can be closed.
 */
package MelvaVo;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatState;

public interface ChatConversation
{
    void addParticipant(ChatConversationListener listener);

    void removeParticipant(ChatConversationListener listener);

    RosterUser getRoster();
    
    void sendMessage(Message msg);

    void setChatState(ChatState chatState);

    void sendText(String text);

    String getThreadId();

    void close();
}
