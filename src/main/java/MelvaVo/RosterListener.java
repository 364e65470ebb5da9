package MelvaVo;

import java.util.List;

/**
 * Hears of changes to the roster that RosterModel keeps: contacts added, changed or removed in
 * batches, one contact's fields changed, and the presence of one of a contact's resources.
 */
public interface RosterListener
{
    void entriesAdded(List entries);

    void entriesChanged(List entries);

    void entriesRemoved(List entries);

    void entryChanged(RosterContact entry);

    void presenceChanged(Jid from, RosterContact entry);
}
