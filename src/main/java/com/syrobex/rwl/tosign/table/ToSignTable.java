/*
 * Shows signing items in a single-row-selection table built over a ToSignTableModel and a
 * ToSignTableStructure, which supplies the columns, highlighters and permanent sort. Selection
 * changes go through two overrides that ask the supplied ListSelectionConfirmation before the
 * currently selected item may be left. A refusal leaves the selection unchanged.
 */
package com.syrobex.rwl.tosign.table;

import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPipeline;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.Collections;
import java.util.Map;

import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.Highlighter;

public class ToSignTable extends GenericTable implements ToSignSelection {

	/**
	 * Callback consulted with the item being left; returning false vetoes any selection change
	 * away from it.
	 */
	public interface ListSelectionConfirmation {

		/**
		 * return true if a row can be unselected
		 */
		public boolean canDeselectRow(SigningItem item);
	}

	private ListSelectionConfirmation mConfirmation;

	public ToSignTable(ToSignWorklistModel worklistModel, ToSignTableStructure structure, Map filterMap, PreferenceNodeInterface columnWidthPreferenceColumnWidthNode, String columnSettingsName, ListSelectionConfirmation confirmation) {
		super(new ToSignTableModel(worklistModel, structure), structure, columnWidthPreferenceColumnWidthNode, columnSettingsName, ToSignColumn.class);

		mConfirmation = confirmation;

		setFilterHeader(filterMap);
		setMultiColumnSort(structure);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setHighlighters((Highlighter[]) structure.getHighlighters().toArray(new Highlighter[] {}));
		updateUI();
	}

	@Override
	public void setRowSelectionInterval(int anchor, int lead) {
		// Reselecting the row that is already selected does nothing and skips confirmation, even
		// when lead differs from anchor.
		if (getSelectedRow() == anchor) {
			return;
		}
		if (getSelectedRow() != -1) {
			// The item checked is the one at the row being left.
			if (!mConfirmation.canDeselectRow((SigningItem) getItemAt(getSelectedRow()))) {
				return;
			}
			// The row count is read after the callback returns, so the anchor is capped at the
			// last row present then; with 5 rows, anchor 7 becomes 4. Lead is set to the anchor so
			// a single row is selected.
			anchor = Math.min(anchor, getRowCount() - 1);
			lead = anchor;
		}
		super.setRowSelectionInterval(anchor, lead);
	}

	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		boolean needsConfirmation = false;
		int oldSelectedRow = getSelectedRow();

		// Confirmation is needed when toggling off the selected row, or when moving to another row
		// while one is selected. Clicking the selected row without toggle, or selecting while
		// nothing is selected, goes straight through.
		if (toggle && oldSelectedRow == rowIndex) {
			needsConfirmation = true;
		} else if (oldSelectedRow != rowIndex && oldSelectedRow != -1) {
			needsConfirmation = true;
		}

		if (needsConfirmation) {
			boolean result = mConfirmation.canDeselectRow((SigningItem) getItemAt(oldSelectedRow));

			if (!result) {
				return;
			}
			// Capped as in setRowSelectionInterval, so an index past the current end is pulled
			// back to the last row.
			rowIndex = Math.min(rowIndex, getRowCount() - 1);
		}
		super.changeSelection(rowIndex, columnIndex, toggle, extend);
	}

	@Override
	public SigningItem getSelectedItem() {
		return (SigningItem) super.getSelectedItem();
	}

	@Override
	public boolean areMatching(Object leftItem, Object rightItem) {
		// Two items match when their item IDs are equal, whatever their other fields hold.
		return ((SigningItem) leftItem).getItemId().equals(((SigningItem) rightItem).getItemId());
	}

	private void setMultiColumnSort(ToSignTableStructure structure) {
		// Installs a pipeline with no filters that sorts by the structure's permanently sorted
		// columns.
		setFilters(new MultiColumnPipeline(new Filter[0], Collections.emptyMap(), structure.getPermanentlySortedColumns()));
	}
}
