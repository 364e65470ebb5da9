/*
 * Adapts a ReservationChooserModel to the generic table model. The row list is read fresh from the
 * model's user list on every call, so the row count follows that list without keeping a local
 * copy.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;

import java.util.List;

public class ReservationChooserTableModel extends GenericTableModel {

    public ReservationChooserTableModel(ReservationChooserModel reservationChooserTableModel,
            ReservationChooserTableStructure reservationChooserTableStructure) {
        super(reservationChooserTableModel, reservationChooserTableStructure);
    }

    public ReservationUser getRow(int rowIndex) {
        // Out-of-range indices answer null without asking the model. With 3 users, both -1 and 3
        // give null.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return null;
        }
        return ((ReservationChooserModel) getModel()).getUser(rowIndex);
    }

    public int getRowCount() {
        return getRows().size();
    }

    public List getRows() {
        return ((ReservationChooserModel) getModel()).getUsers();
    }
}
