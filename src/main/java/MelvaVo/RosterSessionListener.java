/*
 * Callbacks for roster additions, updates, deletions and changes, each given a List or Collection,
 * and for presence, given Smack's Presence packet.
 */
package MelvaVo;

import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public interface RosterSessionListener
{
   public void onRosterAdded(List addresses);

   public void onRosterUpdated(Collection addresses);

   public void onRosterDeleted(Collection addresses);

   public void onRosterChanged(Collection addresses);

   public void onPresenceChanged(Presence presence);
}
