/*
 * Callback run for one message, given its dispatcher and timestamp.
 */
package MelvaVo;

import org.jivesoftware.smack.packet.Message;

public interface MessageHandler {
    void handle(Message message, ChatMessageDispatcher dispatcher, MessageTimestamp timestamp);
}
