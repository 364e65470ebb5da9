package MelvaVo;

public interface ItemRegistry2 {

    void attach(ChatJid jid, ChatConversation conversation);

    void setFlag(ChatJid jid, boolean markedFlag);

    boolean hasKey(String key);

    int indexOf(String key);

    ChatEvent lookupItem(String key);

    boolean contains(ChatJid jid);

    void clear();

    void refresh();
}
