/*
 * Callbacks the chat buttons invoke: broadcasting a message or starting a chat.
 */
package MelvaVo;

public interface ChatListener
{
    void sendBroadcast();

    void startChat();
}
