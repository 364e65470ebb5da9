/*
 * The sending side of a chat: listeners register for conversation events, and callers hand over
 * status text, chat-state changes and invitation messages to be sent.
 */
package MelvaVo;

import org.jivesoftware.smackx.ChatState;

public abstract interface ChatOutbox
{
    public abstract void onContactAdded(ChatConversationListener contact);

    public abstract void onContactRemoved(ChatConversationListener contact);
    
    public abstract void onStatusMessage(String message);

    public abstract void onChatStateChanged(ChatState state);
    
    public abstract void onInvitation(MessageSource source);
}
