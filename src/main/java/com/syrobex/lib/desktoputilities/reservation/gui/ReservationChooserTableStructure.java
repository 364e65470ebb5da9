/*
 * Defines the chooser table's two columns, both reading ReservationUser rows: a visible Name
 * column sorted first ascending, and a hidden User Name column 80 wide with no sort. The filters
 * are built last, against this fully defined structure, and getFilters exposes them to the table's
 * filter header.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.desktoputilities.util.extractors.PersonNameExtractor;
import com.syrobex.lib.desktoputilities.util.extractors.UserNameExtractor;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;

public class ReservationChooserTableStructure extends GenericTableStructure {

    private final ReservationChooserFilters mReservationChooserFilters;

    public ReservationChooserTableStructure() {
        createColumn("Name", ReservationChooserTableStructureReservationChooserColumn.NAME,
                DefaultColumnVisibility.VISIBLE, new PersonNameExtractor(), null, TernarySortOrder.FIRST_ASCENDING);
        createColumn("User Name", ReservationChooserTableStructureReservationChooserColumn.USER_NAME,
                DefaultColumnVisibility.NOT_VISIBLE, new UserNameExtractor(), Integer.valueOf(80),
                TernarySortOrder.NOT_SORTED);
        // Created after both createColumn calls, so ReservationChooserFilters is built against a
        // structure that already holds its columns.
        mReservationChooserFilters = new ReservationChooserFilters(this);
    }

    public ReservationChooserFilters getFilters() {
        return mReservationChooserFilters;
    }

    private void createColumn(String columnTitle, GenericTableColumn column, DefaultColumnVisibility defaultVisibility,
            ComparableExtractor extractor, Integer width, TernarySortOrder sortOrder) {
        // Every column gets ReservationUser as its row type and wraps its extractor in an
        // IdentityExtractorFactory. Null is passed for the remaining optional arguments.
        super.createColumn(column, columnTitle, ReservationUser.class,
                new IdentityExtractorFactory(extractor), null, null, null,
                new ColumnDefault(defaultVisibility, sortOrder, width), null);
    }
}
