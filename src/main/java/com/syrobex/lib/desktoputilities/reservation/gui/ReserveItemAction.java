/*
 * Provides a table action, bound to Ctrl+R, that reserves the selected items without choosing
 * another user. setContext must be called before actionPerformed or updateState, because both read
 * the selection through the context. updateState disables the action when the current user may not
 * reserve items. Otherwise it enables the action only when DefaultReservableCounter finds at least
 * one reservable item in the converted selection. actionPerformed runs the shared reservation
 * callable with a null user and the shared listener, which refreshes the table and reports
 * failures.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.table.TableAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.desktoputilities.table.TableSelection;
import com.syrobex.lib.desktoputilities.util.ReservationItemConverter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

public class ReserveItemAction extends TableAction {

	public static final String ID = "reserve";
    
    private final DefaultReservableCounter mReservableCounter;
    private final ReservationManager mReservationManager;
    private final ReservationCall mReservationCall;
    /**
     * Not final: it is supplied later through setContext and stays null until then.
     */
    private TableActionContext mReservationContext;
    private final ReservationItemConverter mReservationItemConverter;
    private final String mItemTypeName;

    public ReserveItemAction(ReservationManager reservationManager, ReservationCall reservationCall,
            ReservationAvailability reservationAvailability, ReservationItemConverter reservationItemConverter,
            String itemTypeName, String verb) {
        super(ID);
        mReservationManager = reservationManager;
        mReservationCall = reservationCall;
        mReservationItemConverter = reservationItemConverter;
        mItemTypeName = itemTypeName;
        // Built from the availability given here and used only by updateState.
        mReservableCounter = new DefaultReservableCounter(reservationAvailability);
        putValue(NAME, "Reserve");
        putValue(SHORT_DESCRIPTION, "Reserve the " + itemTypeName + " to prevent other " +
                "users from " + verb + " it");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (!areItemsSelected()) {
            return;
        }
        final TableSelection tableSelection = mReservationContext.getTableSelection();
        final List selectedItems = tableSelection.getSelectedItems();
        final List reservationItems = mReservationItemConverter.convert(selectedItems);
        // "Reserve" names the operation in per-item log lines and the accumulated error message.
        // The null user is handed unchanged to each ReservationCall.
        CallableUtilities.execute(
            ReservationUtilities.createReservationCallable(mReservationCall, reservationItems, null, "Reserve"),
                ReservationUtilities.createReservationCallListener(
                    "reserve", "reserved", mItemTypeName, mReservationContext),
                Invoker.EVENT_THREAD_INVOKER);
    }

    private boolean areItemsSelected() {
        return !mReservationContext.getTableSelection().getSelectedItems().isEmpty();
    }

    @Override
    public void updateState() {
        // Permission is checked first, so the selection is not converted when the user may not
        // reserve at all.
        if (!ReservationUtilities.canReserveItem(mReservationManager)) {
            setEnabled(false);
            return;
        }
        final List selectedItems = mReservationContext.getTableSelection().getSelectedItems();
        final List selectedReservationItems = mReservationItemConverter.convert(selectedItems);
        // One reservable item among the converted selection is enough to enable the action. For
        // example, three selected items with none reservable leave it disabled.
        setEnabled(mReservableCounter.count(selectedReservationItems).getReservableCount() > 0);
    }

    @Override
    public void setContext(TableActionContext context) {
        // Replaces any earlier context; later updates and activations read the selection from this
        // one.
        mReservationContext = context;
    }
}
