package MelvaVo;

/**
 * A RosterListener3 that ignores every request; subclasses override the ones they need.
 */
public abstract class RosterListener3Adapter implements RosterListener3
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
