/*
 * Contract for objects that take conversation events and flags for Jid ids, keep
 * ChatConversationListener registrations and report a priority and owning ChatOutbox.
 */
package MelvaVo;

public interface ViewerHandler
{
    void handleFirst(Jid id, ChatConversation event);

    void handleFlag(Jid id, boolean flag);

    void refresh();

    void reset();

    boolean accepts(Jid id);

    int getPriority();

    void addListener(ChatConversationListener event);

    void removeListener(ChatConversationListener event);

    ChatOutbox getOwner();
}
