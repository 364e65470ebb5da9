/*
 * Told when a chat message appears in a transcript pane, and when a participant's chat state
 * changes, together with the pane involved.
 */
package MelvaVo;

import org.jivesoftware.smackx.ChatState;

public interface ChatTranscriptListener {
    
    void onChatMessage(ChatMessage message, ChatTranscriptPane source);

    void onChatStateChanged(ChatState newState,
                            ChatParticipant source,
                            ChatTranscriptPane pane);
}
