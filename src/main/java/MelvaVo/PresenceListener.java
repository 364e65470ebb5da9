package MelvaVo;

import com.syrobex.viewer.im.model.RosterPresence;

/**
 * ChatPanelController registers one of these with its RosterPresenceSelector.
 */
public interface PresenceListener{

	public void onPresenceChanged(RosterPresence presence);
}
