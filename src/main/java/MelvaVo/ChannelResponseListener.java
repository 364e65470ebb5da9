package MelvaVo;

/**
 * A ChannelListener that ignores every event; subclasses override the ones they wait for.
 */
public abstract class ChannelResponseListener implements ChannelListener
{
    /**
     * All methods are empty, so channel events a subclass does not wait for are ignored.
     */
    public void channelAvailable(String bareAddress, ChatOutbox channel)
    {
    }

    public void channelDisconnected(String bareAddress)
    {
    }

    public void channelRemoved(String bareAddress)
    {
    }

    public void rosterEntryChanged(RosterContact contact)
    {
    }
}
