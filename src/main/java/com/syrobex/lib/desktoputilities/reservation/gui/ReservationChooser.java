/*
 * Shows the reservation chooser dialog centred on its parent and returns the user picked in it. It
 * returns null after cancel.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Frame;
import java.util.Collection;

public class ReservationChooser {

	public static ReservationUser getReservationUser(Collection reservationUsers, Frame parentFrame, PreferenceNodeInterface preferenceNode, String worklistItemName) {
		final ReservationChooserDialog chooserDialog = new ReservationChooserDialog(reservationUsers, parentFrame, preferenceNode, worklistItemName);
		GuiUtilities.centerWindowOnParent(parentFrame, chooserDialog);
		chooserDialog.setVisible(true);
		// The dialog is read right after setVisible(true) returns, so this result reflects the
		// user's choice only if that call waits until the dialog is closed.
		return chooserDialog.getSelectedUser();
	}
}
