/*
 * Registers an action under a fixed id and menu label that, when fired, asks the roster model to
 * request the phone number of the contact selected in the roster, logging a warning and doing
 * nothing when no contact is selected.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.awt.event.ActionEvent;

/** Action to ask the current selected user for the phone number */
public class AskForPhoneNumberAction extends KeyedAction {
	private static final String ACTION_ID = "askForPhoneNumber";
	private static final String DISPLAY_NAME = "Ask for Phone #...";

	/** Create a new AskForPhoneNumberAction */
	public AskForPhoneNumberAction() {
		super(ACTION_ID);
		putValue("Name", DISPLAY_NAME);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		RosterContact selectedContact = getOwner().getSelection().getSelectedContact();
		if (selectedContact == null) {
			DebugManager.getDefault().printWarning(
					"Cannot ask for phone number since there is no entry selected in the roster table");
			return;
		}
		getOwner().getRosterModel().requestPhoneNumber(selectedContact);
	}

	@Override
	public void execute() {
	}

}
