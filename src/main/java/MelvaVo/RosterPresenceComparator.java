package MelvaVo;

import com.syrobex.viewer.im.model.RosterPresence;

import java.util.Comparator;

/**
 * Raw Comparator: both arguments must be RosterPresence or null, otherwise compare throws
 * ClassCastException.
 */
public class RosterPresenceComparator implements Comparator
{
    public int comparePresences(RosterPresence presence1, RosterPresence presence2)
    {
        // When only one is null, that one sorts first; two presences are compared by status.
        if ((presence1 == null) || (presence2 == null)) { return compareNulls(presence1, presence2); }
        return PresenceStatus.compare(presence1, presence2);
    }


    private static int compareNulls(Object o1, Object o2)
    {
        if (o1 == null) { return -1; }
        if (o2 == null) { return 1; }
        return 0;
    }


    @Override
    public int compare(Object o1, Object o2)
    {
        return comparePresences((RosterPresence) o1, (RosterPresence) o2);
    }
}
