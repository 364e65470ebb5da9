/*
 * Supplies orders from the table's selected row for a next-order command. getFirstOrder reads the
 * order at the selected view row through the model, and nextOrder moves the selection down one row
 * and then reads again. Every call reads the live JTable selection, so the selection is the only
 * state kept between calls.
 */
package com.syrobex.rwl.todo.table;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;

public class SelectedItemProvider implements TodoTableNextOrderCommand.OrderProvider {

	private final TodoTable mTable;
	private final TodoTableModel mModel;

	public SelectedItemProvider(TodoTable table, TodoTableModel model) {
		this.mTable = table;
		this.mModel = model;
	}

	@Override
	public WorklistOrder getFirstOrder() {
		// Must be called on the Swing event thread, because it reads the table selection.
		EventQueueUtilities.ensureEventDispatcherThread();

		int selectedRow = findSelection();

		// -1 means no row is selected.
		if (selectedRow == -1) {
			return null;
		} else if (selectedRow >= mTable.getRowCount()) {
			return null;
		} else {
			WorklistOrder nextOrder = mModel
					.getWorklistOrder(mTable
							.convertRowIndexToModel(selectedRow));

			if (nextOrder == null) {
				return null;
			} else {
				return nextOrder;
			}
		}
	}

	@Override
	public WorklistOrder nextOrder() {
		incrementSelection();
		return getFirstOrder();
	}

	@Override
	public int getCurrentSelectionIndex() {
		return findSelection();
	}

	@Override
	public int getNumberOfOrders() {
		// The count is of view rows, so rows hidden by a filter are excluded.
		return mTable.getRowCount();
	}

	private void incrementSelection() {
		int selectedRow = findSelection();

		selectedRow += 1;

		// Moving past the last row clears the selection: with 5 rows and row 4 selected, 5 >= 5
		// clears it and the next getFirstOrder returns null. With no selection, -1 + 1 selects row
		// 0.
		if (selectedRow >= mTable.getRowCount()) {
			mTable.clearSelection();
		} else {
			mTable.setRowSelectionInterval(selectedRow, selectedRow);
		}
	}

	private int findSelection() {
		return mTable.getSelectedRow();
	}

}
