/*
 * Table model over ManageTemplateModel that exposes its rows and allows editing only in columns
 * outside the read-only set.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;

import java.util.List;
import java.util.Set;

public class ManageTemplateTableModel extends GenericTableModel {

	/**
	 * Every column except ACTIVE is listed, so of the seven columns ACTIVE is the only editable
	 * one.
	 */
	private static final Set READ_ONLY_COLUMNS = CollectionUtilities.finalSet(ManageTemplateColumn.SCOPE,
			ManageTemplateColumn.DISPLAY_NAME, ManageTemplateColumn.WORK_TYPE, ManageTemplateColumn.ORGANIZATION_CODE,
			ManageTemplateColumn.MODALITY, ManageTemplateColumn.PROCEDURE_DESCRIPTION);

	public ManageTemplateTableModel(ManageTemplateModel model, GenericTableStructure structure) {
		super(model, structure);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The row index is not used, so editability depends only on the column.
		if (READ_ONLY_COLUMNS.contains(getStructure().getColumnIdentifier(columnIndex))) {
			return false;
		}
		else {
			return true;
		}
	}

	@Override
	public int getRowCount() {
		// Counts through getRows, so the count follows the model's current list after replaceData.
		return getRows().size();
	}

	@Override
	public ManageTemplateRow getRow(int modelIndex) {
		return ((ManageTemplateModel)getModel()).getTemplateRowAt(modelIndex);
	}

	@Override
	public List getRows() {
		return ((ManageTemplateModel)getModel()).getTemplateRows();
	}
}
