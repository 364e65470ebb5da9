package MelvaVo;

/**
 * A RosterRequestListener that ignores every request; subclasses override the ones they need.
 */
public abstract class RosterRequestListenerAdapter implements RosterRequestListener
{
    public void onContactAdded(RosterContact contact)
    {
    }

    public void onMessageRequested(RosterContact contact)
    {
    }

    public void onContactChanged(RosterContact contact)
    {
    }

    public void onBroadcast()
    {
    }

    public void onContactRemoved(RosterContact contact)
    {
    }
}
