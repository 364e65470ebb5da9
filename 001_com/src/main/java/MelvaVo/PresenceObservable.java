package MelvaVo;


import java.util.Observable;

/**
 * Allows GUI's to observe presence changes. When a new PresenceStatus is set, all observers are
 * notified of the change.
 */
public class PresenceObservable extends Observable
{
	private PresenceStatus presence;
	public PresenceObservable(PresenceStatus initialPresence) {
		this.presence = initialPresence;
	}

	public void setPresence(PresenceStatus presence) {
		this.presence = presence;
		// Without setChanged, notifyObservers notifies nobody. Observers hear of every set, even
		// an unchanged value.
		setChanged();
		notifyObservers();
	}

	/**
	 * This can return null. Use this with caution.
	 */
	public PresenceStatus getPresence() {
		return presence;
	}
}
