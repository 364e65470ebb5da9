package MelvaVo;

public interface ItemRegistry2 {

    void attach(Jid jid, ChatConversation conversation);

    void setFlag(Jid jid, boolean markedFlag);

    boolean hasKey(String key);

    int indexOf(String key);

    ChatEventListener3 lookupItem(String key);

    boolean contains(Jid jid);

    void clear();

    void refresh();
}
