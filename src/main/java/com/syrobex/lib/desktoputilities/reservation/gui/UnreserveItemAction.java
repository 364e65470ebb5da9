/*
 * Removes reservations from the selected table items by running the ReservationCall asynchronously
 * and reporting the outcome through a listener built by ReservationUtilities. Before items are
 * counted or unreserved, the list is filtered to match the current user's rights. The action is
 * enabled only when the user has some reservation right and the DefaultReservableCounter finds at
 * least one unreservable item in the filtered list. setContext must be called before
 * actionPerformed or updateState. The action also binds Ctrl+U as its accelerator.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import com.google.common.annotations.VisibleForTesting;
import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.table.TableAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.desktoputilities.table.TableSelection;
import com.syrobex.lib.desktoputilities.util.ReservationItemConverter;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.InputEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class UnreserveItemAction extends TableAction {
	public static final String ID = "unreserve";

	private final ReservableCounter mReservableCounter;
	private final ReservationManager mReservationManager;

	@SuppressWarnings("PMD.SingularField")
	private TableActionContext mReservationContext;
	private final ReservationItemConverter mReservationItemConverter;
	private final ReservationCall mReservationCall;
	@SuppressWarnings("PMD.SingularField")
	private final String mItemTypeName;

	public UnreserveItemAction(final ReservationManager reservationManager, final ReservationCall reservationCall,
		final ReservationAvailability availability, final ReservationUtilitiesItemReserver itemReserver, // NOPMD
		final ReservationItemConverter itemConverter, final String itemTypeName, final String categoryName) {
		super(ID);

		putValue(Action.ACTION_COMMAND_KEY, ID);

		mReservationManager = reservationManager;
		mReservationCall = reservationCall;
		mReservableCounter = new DefaultReservableCounter(availability);
		mReservationItemConverter = itemConverter;
		mItemTypeName = itemTypeName;

		final String toolTip =
			"Unreserve the " + itemTypeName + ", which will allow" + " other users to " + categoryName + " it";
		putValue(Action.NAME, "Unreserve");
		putValue(Action.SHORT_DESCRIPTION, toolTip);
		final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK);
		putValue(Action.ACCELERATOR_KEY, keyStroke);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		DebugUtilities.printTrace("Performing unreserve action");
		if (!areItemsSelected()) {
			DebugUtilities.printTrace("No item selected - doing nothing");
			return;
		}

		if (!canDoSomeReservation()) {
			DebugUtilities.printTrace("User doesn't have any privilege to unreserve");
			return;
		}

		final TableSelection itemSelection = mReservationContext.getTableSelection();
		final List<ReservationItem> items = mReservationItemConverter.convert(itemSelection.getSelectedItems());

		// Filtering happens before the callable is built, so the call receives only the items this
		// user's rights cover.
		groomSelectedItemsList(items);

		final Callable call = ReservationUtilities.createReservationCallable(mReservationCall, items, null, "Unreserve");

		final CallListener listener =
			ReservationUtilities.createReservationCallListener("unreserve", "unreserved", mItemTypeName,
				mReservationContext);

		CallableUtilities.execute(call, listener, Invoker.EVENT_THREAD_INVOKER);
	}

	private boolean areItemsSelected() {
		return !mReservationContext.getTableSelection().getSelectedItems().isEmpty();
	}

	private boolean canDoSomeReservation() {
		return ReservationUtilities.canReserveForOther(mReservationManager)
			|| ReservationUtilities.canReserveItem(mReservationManager);
	}

	@Override
	public void updateState() {
		if (!canDoSomeReservation()) {
			setEnabled(false);
		}
		else {
			final TableSelection itemSelection = mReservationContext.getTableSelection();
			final List<ReservationItem> selectedItems =
				mReservationItemConverter.convert(itemSelection.getSelectedItems());
			groomSelectedItemsList(selectedItems);
			// Counting the filtered list means items the user may not touch never enable the
			// action.
			final ReservableCounter.ReservableCount reservationCount = mReservableCounter.count(selectedItems);

			// Verify if the user is allowed to unreserve other items or own item.
			setEnabled(reservationCount.getUnreservableCount() > 0);
		}
	}

	/**
	 * Filters the list in place. Items with no owners are always kept, and items with more than
	 * one owner are always removed with a warning. A single-owner item is removed when
	 * stripCurrentUserItem equals whether the current user owns it, because !(a ^ b) is a == b.
	 * For example, with current user "ann" and stripCurrentUserItem false, an item owned by "bob"
	 * gives isOwnItem false and is removed, while an item owned by "ann" is kept.
	 */
	@VisibleForTesting
	public static void stripItem(final List<ReservationItem> items, final String currentUserName, // NOPMD
		final boolean stripCurrentUserItem) {

		final Iterator<ReservationItem> it = items.iterator();
		while (it.hasNext()) {
			final ReservationItem item = it.next();
			final Set<String> owners = item.getOwners();
			if (owners.isEmpty()) {
				continue;
			}
			if (owners.size() > 1) {
				it.remove();
				DebugUtilities.printWarning("Cannot unreserve item " + item.getItemIdentifier()
					+ " multiple lock owner.");
			}
			else {
				final boolean isOwnItem = currentUserName.equals(owners.iterator().next());
				if (!(stripCurrentUserItem ^ isOwnItem)) {
					it.remove();
				}
			}
		}
	}

	@Override
	public void setContext(final TableActionContext reservationContext) {
		mReservationContext = reservationContext;
	}

	/**
	 * With neither right, both passes run: the first drops items owned by others and the second
	 * drops own items, leaving only unowned items. With both rights, neither pass runs, so items
	 * with several owners stay in the list.
	 */
	private void groomSelectedItemsList(final List<ReservationItem> items) {
		if (!ReservationUtilities.canReserveForOther(mReservationManager)) {
			stripItem(items, mReservationManager.getCurrentUsername(), false);
		}
		if (!ReservationUtilities.canReserveItem(mReservationManager)) {
			stripItem(items, mReservationManager.getCurrentUsername(), true);
		}
	}
}
