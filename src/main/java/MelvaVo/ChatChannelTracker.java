/*
 * Keeps chat conversations by Jid and by string key, with a per-Jid flag and a lookup of outboxes
 * by key.
 */
package MelvaVo;

public interface ChatChannelTracker {

    void attach(Jid jid, ChatConversation conversation);

    void setFlag(Jid jid, boolean markedFlag);

    boolean hasKey(String key);

    int indexOf(String key);

    ChatOutbox lookupItem(String key);

    boolean contains(Jid jid);

    void clear();

    void refresh();
}
