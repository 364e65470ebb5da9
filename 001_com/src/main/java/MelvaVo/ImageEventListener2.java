package MelvaVo;

/**
 * Each callback receives the roster item the event concerns.
 */
public interface ImageEventListener2 {

	void imageAdded(RosterItem rosterItem);

	void imageRemoved(RosterItem rosterItem);

	void imageSelected(RosterItem rosterItem);

	void imageUpdated(RosterItem rosterItem);

	void imageClosed(RosterItem rosterItem);
}
