package MelvaVo;

import com.syrobex.viewer.im.model.RosterPresence;

import java.util.Observable;

/**
 * Allows GUI's to observe presence changes. When a new RosterPresence is set, all observers are
 * notified of the change.
 */
public class PresenceObservable extends Observable
{
	private RosterPresence presence;
	public PresenceObservable(RosterPresence initialPresence) {
		this.presence = initialPresence;
	}

	public void setPresence(RosterPresence presence) {
		this.presence = presence;
		// Without setChanged, notifyObservers notifies nobody. Observers hear of every set, even
		// an unchanged value.
		setChanged();
		notifyObservers();
	}

	/**
	 * This can return null. Use this with caution.
	 */
	public RosterPresence getPresence() {
		return presence;
	}
}
