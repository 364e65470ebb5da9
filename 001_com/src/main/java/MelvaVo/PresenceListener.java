package MelvaVo;


/**
 * ChatPanelController registers one of these with its RosterPresenceSelector.
 */
public interface PresenceListener{

	public void onPresenceChanged(PresenceStatus presence);
}
