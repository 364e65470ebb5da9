package MelvaVo;

import org.jivesoftware.smackx.ChatState;

/**
 * Callbacks for contact changes, status messages, chat state changes and invitations.
 */
public abstract interface ChatEventListener3
{
    public abstract void onContactAdded(ChatEventListener4 contact);

    public abstract void onContactRemoved(ChatEventListener4 contact);
    
    public abstract void onStatusMessage(String message);

    public abstract void onChatStateChanged(ChatState state);
    
    public abstract void onInvitation(MessageSource source);
}
