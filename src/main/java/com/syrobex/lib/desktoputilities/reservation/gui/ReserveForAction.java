/*
 * Provides a menu action that reserves the table's current selection for one fixed user. The label
 * is the user's person name in title case, or the username when that is blank. The tooltip is
 * built from the item type name and the verb. On activation an empty selection does nothing.
 * Otherwise the selected rows are converted to reservation items and passed to
 * ReservationUtilities.reserveFor, which records the user as recently chosen and runs the call
 * with the shared result listener.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.desktoputilities.util.ReservationItemConverter;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class ReserveForAction extends AbstractAction {

	/**
	 * Passed to super as the initial name; the constructor then replaces NAME with the user's
	 * display name.
	 */
	public static final String ID = "reserveFor_";
    
    private final ReservationUser mReservationUser;
    private final ReservationManager mReservationManager;
    private final TableActionContext mReservationContext;
    private final ReservationCall mReservationCall;
    private final ReservationItemConverter mReservationItemConverter;
    private final String mItemTypeName;
    

    public ReserveForAction(ReservationUser reservationUser, ReservationManager reservationManager,
            TableActionContext reservationContext, ReservationCall reservationCall,
            ReservationItemConverter reservationItemConverter, String itemTypeName, String verb) {
        super(ID);
        mReservationUser = reservationUser;
        mReservationManager = reservationManager;
        mReservationContext = reservationContext;
        mReservationCall = reservationCall;
        mReservationItemConverter = reservationItemConverter;
        mItemTypeName = itemTypeName;
        // Checked after the fields are assigned but before the user is read for the label, so a
        // null user fails construction here with this message.
        if (mReservationUser == null) {
            throw new NullPointerException("Reservation user must not be null");
        }
        
        String displayName = ExtractorUtilities.toTitleCase(mReservationUser.getPersonName());
        // A user with a blank person name is shown by username instead.
        if (StringCheck.isStringBlank(displayName)) {
            displayName = mReservationUser.getUsername();
        }
        putValue(NAME, displayName);
        // For example, item type "case" and verb "opening" give "Reserve the case for someone else
        // to prevent other users from opening it".
        putValue(SHORT_DESCRIPTION, "Reserve the " + itemTypeName + 
                " for someone else to prevent other users from " + verb + " it");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (!areItemsSelected()) {
            return;
        }
        // The selection is read again at activation, so the conversion uses the rows selected at
        // that moment.
        final List selectedReservationItems = mReservationItemConverter.convert(mReservationContext.getTableSelection().getSelectedItems());
        ReservationUtilities.reserveFor(mReservationUser, mReservationManager, mReservationContext, mReservationCall, selectedReservationItems, mItemTypeName);
    }

    private boolean areItemsSelected() {
        return !mReservationContext.getTableSelection().getSelectedItems().isEmpty();
    }
}
