package MelvaVo;

/** An action to perform on a chat conversation. */
public interface ChatAction {
    /**
     * The dispatcher calls this once per target channel, in queue order.
     */
    void apply(ChatConversation c);
}
