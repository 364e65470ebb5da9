/*
 * Tracks the presence of every resource of one bare JID and keeps the best of them cached in
 * bestPresence. Each change made through setPresence re-sorts all stored presences with
 * RosterPresenceComparator and takes the first, or an unavailable presence when none is stored.
 * getConversationTargets turns the stored presences into chat targets, using online resources
 * first and the bare JID as a fallback. Equality and hashing use only the JID and the map, because
 * bestPresence is derived from the map.
 */
package MelvaVo;

import StringUtilities.StringJoin;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.im.model.RosterPresence;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.Presence;

public class ConversationPresence {
	
	/**
	 * Maps each full Jid to its RosterPresence, with one entry per resource, so a new presence for
	 * the same Jid replaces the old one.
	 */
	private final Map presenceByResource;

	private final String bareJid;

	/**
	 * Cached result of updateBestPresence; it is recomputed after every constructor and every
	 * setPresence.
	 */
	private RosterPresence bestPresence;

    public ConversationPresence(String bareJid) {
		this.bareJid = bareJid;
		this.presenceByResource = Maps.newHashMap();
		this.bestPresence = createOfflinePresence();
		updateBestPresence();
	}

	/**
	 * Copies every Jid key and RosterPresence value into a new map, so later changes to either
	 * object do not reach the other.
	 */
	public ConversationPresence(ConversationPresence other) {
		this.presenceByResource = copyPresenceMap(other.presenceByResource);
		this.bestPresence = new RosterPresence(other.bestPresence);
		this.bareJid = other.bareJid;
		updateBestPresence();
	}

	public void setPresence(Jid fullJid, RosterPresence rosterPresence) {
		getPresenceMap().put(fullJid, rosterPresence);
		updateBestPresence();
	}

	public RosterPresence getPresence(Jid jid) {
		return new RosterPresence((RosterPresence) getPresenceMap().get(jid));
	}

	/**
	 * Returns the cached instance itself, unlike getPresence, which wraps the stored value in a
	 * new RosterPresence.
	 */
	public RosterPresence getBestPresence() {
		return getStoredBestPresence();
	}

    /**
     * Resources that are not online are skipped. For example, with r1 online and r2 offline the
     * result is [r1]; with both offline, or with no resources at all, it is a one-element list
     * holding a Jid built from the bare JID.
     */
    public List getConversationTargets() {
        Set resources = getResources();
        if (resources.isEmpty()) {
            String username = getBareJid();
			DebugManager.getDefault().printTrace("Starting offline conversation with " + username);
			return Lists.newArrayList(new Jid[] { new Jid(username) });
		}

		List conversationTargets = Lists.newArrayList();
		for (Iterator it = resources.iterator(); it.hasNext();) {
			Jid resource = (Jid) it.next();
			RosterPresence presence = getPresence(resource);
			Presence jabberPresence = presence == null ? null : presence.getPresence();
			if (PresenceStatus.isOnline(jabberPresence)) {
				conversationTargets.add(resource);
			} else {
				DebugManager.getDefault().printDebug("Resource " + resource + " is offline, not initiating conversation.");
			}
		}

		if (conversationTargets.isEmpty()) {
			String username = getBareJid();
			DebugManager.getDefault().printTrace(
					"No Online instances, Initiating offline conversation with " + username);
			return Lists.newArrayList(new Jid[] { new Jid(username) });
		} else {
			DebugManager.getDefault().printTrace("Requesting to chat with " + StringJoin.collectionJoin(conversationTargets, ", "));
			return conversationTargets;
		}
	}

    @Override
    public int hashCode() {
        int prime=31;
        int result = 1;
        result = prime * result + ((bareJid == null) ? 0 : bareJid.hashCode());
        result = prime * result + ((presenceByResource == null) ? 0 : presenceByResource.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConversationPresence convoPresence = (ConversationPresence) obj;
		if (bareJid == null) {
			if (convoPresence.bareJid != null)
				return false;
		} else if (!bareJid.equals(convoPresence.bareJid)) {
			return false;
		}
		if (presenceByResource == null) {
			if (convoPresence.presenceByResource != null)
				return false;
		} else if (!presenceByResource.equals(convoPresence.presenceByResource)) {
			return false;
		}
	return true;
    }

    private String getBareJid() {
		return bareJid;
	}

	/**
	 * A comparator that ranks the preferred presence first decides the result. An empty map yields
	 * a fresh unavailable presence, so bestPresence is never left null.
	 */
	private void updateBestPresence() 
	{
        List presences = getAllPresences();
        Collections.sort( presences, new RosterPresenceComparator() );
        RosterPresence presence = presences.isEmpty() ? createOfflinePresence() : (RosterPresence) presences.get(0);
        bestPresence = presence;
	}

    private List getAllPresences() {
        return Lists.newArrayList( getPresenceMap().values() );
	}

	private RosterPresence getStoredBestPresence() {
		return bestPresence;
	}

	private Map getPresenceMap() {
		return presenceByResource;
	}

	/**
	 * Returns a copy of the key set, so the caller's iteration is not tied to the live map.
	 */
	private Set getResources() {
		return Sets.newHashSet(getPresenceMap().keySet());
	}

	private static Map copyPresenceMap(Map existingPresences) {
        Map copiedPresences = Maps.newHashMap();

		for (Iterator it = existingPresences.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			copiedPresences.put(new Jid((Jid) entry.getKey()), new RosterPresence((RosterPresence) entry.getValue()));
		}

		return copiedPresences;
	}

	private static RosterPresence createOfflinePresence() {
		return new RosterPresence(new Presence(Presence.Type.unavailable));
	}

}
