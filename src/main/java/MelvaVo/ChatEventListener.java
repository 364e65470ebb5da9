/*
 * Callback contract for chat traffic: one call per received message and one per participant state
 * change.
 */
package MelvaVo;

import org.jivesoftware.smackx.ChatState;

public abstract interface ChatEventListener {
    public abstract void onPacket(ChatMessage message);

    public abstract void onChatStateChanged(ChatState state, ChatParticipant sender);
}
