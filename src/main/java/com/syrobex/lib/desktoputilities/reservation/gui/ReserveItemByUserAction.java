/*
 * Lets a user who may reserve for others pick a reservation user from a chooser dialog and reserve
 * the selected table rows for that user. setContext must be called before actionPerformed or
 * updateState, because both read the table selection through the stored context. On action, the
 * selected rows are converted to reservation items. The chooser is shown over the JFrame that
 * contains the context's dialog parent, and the chosen user, items and call are handed to
 * ReservationUtilities.reserveFor.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.desktoputilities.table.TableAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.desktoputilities.util.ReservationItemConverter;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;

public class ReserveItemByUserAction extends TableAction {
	public static final String ID = "reserveByUser";

	private final ReservationManager mReservationManager;
	private final PreferenceNodeInterface mPreferences;
	private final ReservationCall mReservationCall;

	/**
	 * Stays null until setContext supplies it, so every selection lookup depends on setContext
	 * having run first.
	 */
	@SuppressWarnings("PMD.SingularField")
	private TableActionContext mReservationContext;
	private final ReservationItemConverter mReservationItemConverter;
	private final String mItemTypeName;

	public ReserveItemByUserAction(final ReservationManager reservationManager, final ReservationCall reservationCall,
		final ReservationItemConverter itemConverter, final PreferenceNodeInterface preferences,
		final String itemTypeName, final String categoryName) {
		super(ID);

		putValue(Action.ACTION_COMMAND_KEY, ID);

		mReservationManager = reservationManager;
		mPreferences = preferences;
		mReservationCall = reservationCall;
		mReservationItemConverter = itemConverter;
		mItemTypeName = itemTypeName;

		final String toolTip =
			"Reserve the "
				+ itemTypeName
				+ " for one user to prevent other users from "
				+ categoryName
				+ " it";

		putValue(Action.NAME, "Select from Directory...");
		putValue(Action.SHORT_DESCRIPTION, toolTip);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// An empty selection ends the action before the dialog is built or any items are
		// converted.
		if (!areItemsSelected()) {
			return;
		}

		DebugUtilities.printTrace("Displaying the reservation users chooser dialog.");

		final Frame ownerFrame =
			(Frame) GuiUtilities.getAncestorOfClass(mReservationContext.getComponentToUseAsDialogParent(),
				JFrame.class);

		final List<ReservationItem> reservationItems =
			mReservationItemConverter.convert(mReservationContext.getTableSelection().getSelectedItems());

		// Only the dialog text is pluralised, so "file" with two items selected shows "files".
		// reserveFor still receives the singular name.
		final String itemType = reservationItems.size() > 1 ? mItemTypeName + "s" : mItemTypeName;
		final ReservationUser selection =
			ReservationChooser.getReservationUser(mReservationManager.getReservationUsers().values(), ownerFrame,
				mPreferences, itemType);

		// A null result means no user was chosen, so nothing is reserved.
		if (selection == null) {
			DebugUtilities.printTrace("No user was selected, cancelling \"reservation for other\" action");
			return;
		}

		ReservationUtilities.reserveFor(selection, mReservationManager, mReservationContext, mReservationCall,
			reservationItems, mItemTypeName);
	}

	private boolean areItemsSelected() {
		return !mReservationContext.getTableSelection().getSelectedItems().isEmpty();
	}

	@Override
	public void updateState() {
		// Permission is checked first, so the action stays disabled without reserve-for-other
		// rights even when rows are selected.
		if (!ReservationUtilities.canReserveForOther(mReservationManager)) {
			setEnabled(false);
		}
		else {
			setEnabled(areItemsSelected());
		}
	}

	@Override
	public void setContext(final TableActionContext reservationContext) {
		mReservationContext = reservationContext;
	}
}
