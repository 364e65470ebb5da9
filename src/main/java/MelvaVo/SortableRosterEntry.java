/*
 * Wraps a roster contact so that it sorts by RosterEntryComparator's presence-name comparator.
 */
package MelvaVo;

import com.syrobex.viewer.im.model.RosterEntryComparator;

public class SortableRosterEntry implements Comparable {
	private final RosterContact entry;
	
	public SortableRosterEntry(RosterContact entry) {
		this.entry = entry;
	}
	
	public RosterContact getEntry() {
		return entry;
	}

	public String getDisplayName() {
		return ContactInfoPanels.getDisplayName(entry);
	}
	
	public int compareByPresenceName(SortableRosterEntry other) {
		return RosterEntryComparator.getPresenceNameComparator().compare(getEntry(), other.getEntry());
	}

	@Override
	public int compareTo(Object other) {
		SortableRosterEntry castOther = (SortableRosterEntry) other;
		return compareByPresenceName(castOther);
	}

}
