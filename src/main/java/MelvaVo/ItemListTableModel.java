package MelvaVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ItemListTableModel extends AbstractTableModel {
	public final static int COLUMN_COUNT= 3;
	public final static int COLUMN_SELECTED= 0;
	public final static int COLUMN_LABEL= 1;
	public final static int COLUMN_DETAIL= 2;

	private final List items;

	/**
	 * Keeps the caller's list, not a copy; outside changes fire no table events.
	 */
	public ItemListTableModel(List itemList) {
		items= itemList;
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	public int getRowCount() {
		return items.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// Every row must be a ServerLocation or the cast throws.
		ServerLocation item= (ServerLocation)items.get(rowIndex);
		switch (columnIndex) {
			case COLUMN_SELECTED:
				return new Boolean(item.isEnabled());

			case COLUMN_LABEL:
				return item.getDisplayName();

			case COLUMN_DETAIL:
				return item.getUrl().toString();

			default:
				return "Error, invalid column!";
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public ServerLocation getItem(int rowIndex) {
		return (ServerLocation)items.get(rowIndex);
	}

	/**
	 * Returns a copy of the item list.
	 */
	public List getItems() {
		return new ArrayList(items);
	}

	/**
	 * The caller's array is sorted in place. Removing in descending order keeps lower indices
	 * valid: for {1, 3}, 3 goes first, then 1. A duplicate index removes two different rows.
	 */
	public void removeRows(int[] rowIndices) {
		// sort the row indices
		Arrays.sort(rowIndices);
		// iterate in reverse, so that multiple removals in an array are processed from last to first
		// this will mean that gaps in succeeding indices are already accounted for.
		for (int i= rowIndices.length - 1; i >= 0; i--) {
			// rowIndices[i] is an int, so this removes by index, not by value.
			items.remove(rowIndices[i]);
		}
		fireTableDataChanged();
	}

	public void swapRows(int rowIndex1, int rowIndex2) {
		ServerLocation temp= (ServerLocation)items.get(rowIndex1);
		items.set(rowIndex1, items.get(rowIndex2));
		items.set(rowIndex2, temp);
		// Notifies every row as updated, not just the two swapped.
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	public void addItem(ServerLocation item) {
		items.add(item);
		// After add the new item is the last row.
		fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
	}

	public ServerLocation getItemAt(int selectedRowIndex) {
		return (ServerLocation)items.get(selectedRowIndex);
	}

	public void refreshRow(int myRowIndex) {
		fireTableRowsUpdated(myRowIndex, myRowIndex);
	}
}
