/*
 * ChatTranscriptListener whose message and state callbacks both do nothing, for use where a
 * listener is required but chat events are ignored.
 */
package MelvaVo;

import org.jivesoftware.smackx.ChatState;

public class NoOpChatEventListener implements ChatTranscriptListener {
    @Override public void onChatMessage(ChatMessage message, ChatTranscriptPane source) {}
    @Override public void onChatStateChanged(ChatState newState, ChatParticipant source, ChatTranscriptPane pane) {}
}
