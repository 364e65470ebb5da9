package MelvaVo;

/**
 * Hears RosterChannelManager's conversation channels: one available for a contact (by bare
 * address), one to show or to drop, and a contact's roster entry changed.
 */
public interface ChannelListener
{
    void channelAvailable(String bareAddress, ChatOutbox channel);

    /**
     * Both drop events name the contact by bare address, as channelAvailable does.
     */
    void channelDisconnected(String bareAddress);

    void channelRemoved(String bareAddress);

    void rosterEntryChanged(RosterContact contact);
}
