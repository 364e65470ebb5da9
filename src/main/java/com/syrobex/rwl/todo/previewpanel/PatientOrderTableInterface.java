/*
 * Operations a patient-order table view offers: refreshing, setting column visibility, and
 * selecting an order by accession number.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

public interface PatientOrderTableInterface {

	public void refreshTable();

	public void setColumnVisible(GenericTableColumn column, boolean selected);

	void selectWorklistOrder(String accessionNumber);
}
