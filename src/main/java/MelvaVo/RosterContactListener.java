/*
 * Five callbacks, each given the RosterContact the event concerns.
 */
package MelvaVo;

public interface RosterContactListener {

	void imageAdded(RosterContact rosterItem);

	void imageRemoved(RosterContact rosterItem);

	void imageSelected(RosterContact rosterItem);

	void imageUpdated(RosterContact rosterItem);

	void imageClosed(RosterContact rosterItem);
}
