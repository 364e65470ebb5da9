/*
 * Table model whose rows are the orders currently shown, while the wrapped PatientOrdersModel
 * holds every order along with active, linked and relevant-prior state. setFilteredOrders replaces
 * the rows and fires a full data change. Row count and row lookup read only that list.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PatientOrderTableModel extends GenericTableModel {

	/**
	 * Holds copies of the references passed to setFilteredOrders rather than the caller's list, so
	 * later edits to that list do not show until it is passed in again.
	 */
	private List mFilteredRows = new ArrayList();

	public PatientOrderTableModel(PatientOrderTableStructure structure, PatientOrdersModel patientOrdersModel,
			List patientOrders) {
		super(patientOrdersModel, structure);
		setFilteredOrders(patientOrders);
	}

	@Override
	public int getRowCount() {
		return mFilteredRows.size();
	}

	public boolean isEmpty() {
		return mFilteredRows.isEmpty();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the RELEVANT_PRIOR cell can be edited, and only when the row's order is neither
		// active nor linked; for example, that cell on the active order's row returns false.
		boolean isRelevantPriorColumn = getStructure().getColumnIndex(PatientOrderColumn.RELEVANT_PRIOR) == columnIndex;
		OrderId orderId = WorklistOrderUtils.extractOrderId(getRow(rowIndex));
		boolean isActiveOrder = ((PatientOrdersModel) getModel()).isActiveOrder(orderId);
		boolean isLinkedOrder = ((PatientOrdersModel) getModel()).isLinkedOrder(orderId);

		return isRelevantPriorColumn && !isActiveOrder && !isLinkedOrder;
	}

	public void setFilteredOrders(List orders) {
		mFilteredRows.clear();
		mFilteredRows.addAll(orders);
		// A full data-change event tells listeners to treat every row as changed.
		fireTableDataChanged();
	}

	public WorklistOrder getRow(int rowNumber) {
		return (WorklistOrder) mFilteredRows.get(rowNumber);
	}

	/**
	 * A read-only view of the live list, so it reflects later setFilteredOrders calls.
	 */
	public List getRows() {
		return Collections.unmodifiableList(mFilteredRows);
	}

	public RelevantPriorManager getRelevantPriorManager() {
		return ((PatientOrdersModel) getModel()).getRelevantPriorManager();
	}

	/**
	 * Comes from the underlying model and so ignores the filtering applied to this model's rows.
	 */
	public Collection getUnfilteredWorklistOrders() {
		return ((PatientOrdersModel) getModel()).getAllWorklistOrders();
	}
}
