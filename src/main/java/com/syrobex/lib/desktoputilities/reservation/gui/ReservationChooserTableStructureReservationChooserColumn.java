/*
 * Declares two GenericTableColumn constants, NAME and USER_NAME, each made by
 * GenericTableColumn.create from this class and the column's type name.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

public class ReservationChooserTableStructureReservationChooserColumn {

    public static final GenericTableColumn NAME = createColumn("NAME");

    public static final GenericTableColumn USER_NAME = createColumn("USER_NAME");

    private static GenericTableColumn createColumn(final String columnType) {
        return GenericTableColumn.create(ReservationChooserTableStructureReservationChooserColumn.class, columnType);
    }
}
