package MelvaVo;

import org.jivesoftware.smack.RosterEntry;

/**
 * Contacts are added and removed through RosterSessionListener objects, and entries are looked up by jid
 * string.
 */
public interface RosterManager
{
	void removeContact(RosterSessionListener listener);
	void addContact(RosterSessionListener listener);
	RosterEntry findRosterEntry(String jid);

}
