/*
 * Adapts a ToSignWorklistModel to the generic table model. Rows come from the worklist's items in
 * their stored order, and every worklist change triggers a full refresh of the table data.
 */
package com.syrobex.rwl.tosign.table;

import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;

import java.util.List;

public class ToSignTableModel extends GenericTableModel {

	public ToSignTableModel(ToSignWorklistModel model, ToSignTableStructure structure) {
		super(model, structure);
		// Each replaceItems call on the worklist therefore tells the table that all of its data
		// changed.
		model.addModelListener(new ToSignWorklistModel.ToSignWorklistModelListener() {
			public void modelChanged() {
				fireTableDataChanged();
			}
		});
	}

	@Override
	public SigningItem getRow(int rowIndex) {
		// getItems copies every item into a new list, so each row lookup and each row count costs
		// a copy of the whole worklist.
		return (SigningItem) ((ToSignWorklistModel) getModel()).getItems().get(rowIndex);
	}

	@Override
	public List getRows() {
		return ((ToSignWorklistModel) getModel()).getItems();
	}

	@Override
	public int getRowCount() {
		return ((ToSignWorklistModel) getModel()).getItems().size();
	}

}
