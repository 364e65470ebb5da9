package MelvaVo;

import org.jivesoftware.smack.RosterEntry;

/**
 * Contacts are added and removed through RosterListener2 objects, and entries are looked up by jid
 * string.
 */
public interface RosterManager
{
	void removeContact(RosterListener2 listener);
	void addContact(RosterListener2 listener);
	RosterEntry findRosterEntry(String jid);

}
