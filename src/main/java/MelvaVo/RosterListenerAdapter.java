package MelvaVo;

import java.util.List;

/**
 * A RosterListener that ignores every change; subclasses override the ones they need.
 */
public abstract class RosterListenerAdapter implements RosterListener
{
    public void entriesAdded(List entries)
    {
    }

    public void entriesChanged(List entries)
    {
    }

    public void entriesRemoved(List entries)
    {
    }

    public void entryChanged(RosterContact entry)
    {
    }

    public void presenceChanged(Jid from, RosterContact entry)
    {
    }
}
