package MelvaVo;

import com.syrobex.viewer.im.model.RosterPresence;

public interface PresenceListener {

	/**
	 * Receives the newly selected presence whenever the selector's selection changes.
	 */
	void onPresenceChanged(RosterPresence presence);
}
