/*
 * Adds one text-field filter to the table's filter header for each column in the chooser table
 * structure. Each filter is keyed by the column identifier and given a single-entry list holding
 * 40 as its maximum character count.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;

public class ReservationChooserFilters extends AbstractWorklistTableFilters {

	public ReservationChooserFilters(final ReservationChooserTableStructure tableStructure) {
		super(new ColumnFilterValueConverterMap());
		for (int i = 0; i < tableStructure.getColumnCount(); i++) {
			// TODO Improve the way we specify the maximum characters.
			addTextFieldFilter(tableStructure.getColumnIdentifier(i), CollectionUtilities.finalList(new Integer[]{Integer.valueOf(40)}));
		}
	}
}
