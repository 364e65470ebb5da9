package com.syrobex.lib.guiutilities.table.generic;

import com.syrobex.lib.guiutilities.table.EnhancedJXTablePreferencesSupport;
import com.syrobex.lib.guiutilities.table.FilterableJXTable;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEvent;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderListener;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.decorator.SortOrder;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Table whose columns, renderers, editors, tooltips and default sort come from a
 * GenericTableStructure. The model must be built from the same structure, or column lookups fail.
 */
public abstract class GenericTable extends FilterableJXTable {

	private final GenericTableStructure mStructure;
	private final Object mColumnIdentifierContext;

	public GenericTable(GenericTableModel theModel, GenericTableStructure structure, PreferenceNodeInterface preferenceNode,
			String uniqueKey, Object columnIdentifierContext) {
		// The superclass constructor runs updateUI before mStructure is assigned. That is why
		// installColumnRenderers and installColumnEditors return early when mStructure is null,
		// and why they are called again right after the fields are set.
		super(theModel, preferenceNode, uniqueKey, structure.getColumnDefaultSortOrders());
		mStructure = structure;
		mColumnIdentifierContext = columnIdentifierContext;
		installColumnRenderers();
		installColumnEditors();
		// Preferences load after renderers and editors are installed. Defaults are visible columns
		// with their widths, plus sort keys ordered by their ternary sort order.
		loadPreferences(loadDefaultVisibleColumns(), lookupDefaultSortKeys());
		setTooltips(structure);
	}

	/**
	 * Throws IllegalStateException when a structure column has no TableColumn in the table. Every
	 * structure column is expected to exist as a table column, hidden or not.
	 */
	private void setTooltips(GenericTableStructure structure) {
		for (int i = 0; i < structure.getColumnCount(); i++) {
			GenericTableColumn identifier = structure.getColumnIdentifier(i);
			TableColumnExt column = getColumnExt(identifier);
			if (column == null) {
				throw new IllegalStateException("Table is out of sync with the structure. Column index " + i
						+ " does not have a TableColumn");
			}

			column.setToolTipText(structure.getColumnTooltip(identifier));
		}
	}

	@Override
	@Deprecated
	public EnhancedJXTablePreferencesSupport createDefaultEnhancedJXTablePreferencesSupport(
			PreferenceNodeInterface preferenceNode, String uniqueKey) {
		return new GenericPreferenceSupport(this, preferenceNode, uniqueKey);
	}

	/**
	 * Columns that getVisibilityControllableColumns leaves out, so the user cannot hide them.
	 */
	public Set getAlwaysVisibleColumns() {
		return mStructure.getAlwaysVisibleColumns();
	}

	/**
	 * Returns the table items of the selected rows as a list.
	 * 
	 * @return the table items of the selected rows
	 */
	public List getSelectedItems() {
		List list = new ArrayList();
		int[] rows = getSelectedRows();

		for (int i = 0; i < rows.length; i++) {
			Object item = getTableItemAt(rows[i]);
			if (item != null) {
				list.add(item);
			}
		}

		return list;
	}

	/**
	 * Returns the table item at the given row.
	 * 
	 * @param row
	 *            the row of the desired table item
	 * @return the item at the row; returns null if the given row is not visible.
	 */
	public Object getTableItemAt(int row) {
		if (row < 0) {
			return null;
		}

		int convertedRow = convertRowIndexToModel(row);
		if (convertedRow < 0) {
			return null;
		}

		GenericTableModel tableModel = getModel();
		return tableModel.getRow(convertedRow);
	}

	public int getColumnIndex(GenericTableColumn column) {
		return getModel().getColumnIndex(column);
	}

	/**
	 * Overrides JTable's implementation to reinstall column renderers and editors if the L&F is changed.
	 */
	@Override
	public void updateUI() {
		super.updateUI();
		installColumnRenderers();
		installColumnEditors();
	}

	@Override
	public GenericTableModel getModel() {
		return (GenericTableModel) super.getModel();
	}

	@Override
	public GenericTableColumn lookupColumnIdentifier(String identifier) {
		return GenericTableColumnRegistry.lookup(mColumnIdentifierContext, identifier);
	}

	public GenericTableStructure getStructure() {
		return mStructure;
	}

	/**
	 * Returns the table item at the given view row.
	 * 
	 * @param viewRow
	 *            the row in the view of the desired table item
	 * @return the item at the row; returns null if the given row is not visible or if the model's index is out
	 *         of bounds
	 */
	public Object getItemAt(int viewRow) {
		if (viewRow < 0) {
			return null;
		}

		try {
			int convertedRow = convertRowIndexToModel(viewRow);
			if (convertedRow < 0) {
				return null;
			}

			GenericTableModel tableModel = getModel();
			return tableModel.getRow(convertedRow);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Returns the currently selected item.
	 * 
	 * @return the currently selected item, or null if no item is selected
	 */
	public Object getSelectedItem() {
		if (!isItemSelected()) {
			return null;
		}

		int selectedRow = getSelectedRow();
		return getItemAt(selectedRow);
	}

	public boolean isItemSelected() {
		return getSelectedRow() != -1;
	}

	/**
	 * Selects the matching row for the provided item. Returns true if a row is selected, or false if the item is not in
	 * the model or its row is not in the view.
	 * 
	 * @param selectedItem
	 *            the item whose row will be selected
	 * @return true if a row is selected, or false if the item is not in the model or its row is not in the view
	 */
	public boolean setSelectedItem(Object selectedItem) {
		int rowIndex = getMatchingRowIndex(selectedItem, getModel().getRows());
		if (rowIndex < 0) {
			return false;
		}

		rowIndex = convertRowIndexToView(rowIndex);
		if (rowIndex < 0) {
			return false;
		}

		setSelectedItem(rowIndex);
		return true;
	}

	/**
	 * Replaces the selection with the single view row given.
	 */
	public void setSelectedItem(int row) {
		setRowSelectionInterval(row, row);
	}

	/**
	 * Each call adds another listener, so calling twice clears the selection twice on every filter
	 * change.
	 */
	public void enableClearSelectionWhenFiltering() {
		addFilterHeaderListener(new FilterHeaderListener() {

			@Override
			public void filterValueChanged(FilterHeaderEvent event) {
				clearSelection();
			}
		});
	}

	/**
	 * Returns true if the two objects should be considered the same for the purposes of selecting an item. By default,
	 * the equals method is used to compare. Override this method to provide another comparison algorithm.
	 * 
	 * @param lastSelection
	 *            last selected item
	 * @param selection
	 *            possible selection
	 */
	public boolean areMatching(Object lastSelection, Object selection) {
		return lastSelection.equals(selection);
	}

	@Override
	public GenericTableColumn createColumnIdentifier(TableColumn column) {
		GenericTableModel model = getModel();
		return model.getColumnIdentifier(column.getModelIndex());
	}

	@Override
	public List getVisibilityControllableColumns() {
		List columns = getColumns(true);
		for (Iterator it = columns.iterator(); it.hasNext();) {
			TableColumn column = (TableColumn) it.next();
			Object identifier = column.getIdentifier();
			if (identifier != null && getAlwaysVisibleColumns().contains(identifier)) {
				it.remove();
			}
		}

		return columns;
	}

	/**
	 * Only non-null renderers are set, so columns without one keep the table default.
	 */
	private void installColumnRenderers() {
		if (mStructure == null) {
			return;
		}
		for (TableColumn column : getColumns()) {
			TableCellRenderer renderer = mStructure.getRenderer(getIdentifier(column));
			if (renderer != null) {
				column.setCellRenderer(renderer);
			}
			// SwingX keeps a DefaultTableCellRenderer's first colours; a new L&F's are taken instead
			if (renderer instanceof JComponent) {
				((JComponent) renderer).putClientProperty("rendererColorMemory.background", null);
				((JComponent) renderer).putClientProperty("rendererColorMemory.foreground", null);
			}
		}
	}

	private void installColumnEditors() {
		// Skipped entirely for a non-editable table. Editors also do not install on the later
		// updateUI call during construction.
		if (!isEditable() || mStructure == null) {
			return;
		}

		for (TableColumn column : getColumns()) {
			TableCellEditor editor = mStructure.getEditor(getIdentifier(column));
			if (editor != null) {
				column.setCellEditor(editor);
			}
		}
	}

	public GenericTableColumn getIdentifier(TableColumn column) {
		return (GenericTableColumn) column.getIdentifier();
	}

	private LinkedHashMap loadDefaultVisibleColumns() {

		LinkedHashMap columns = new LinkedHashMap();

		for (int i = 0; i < mStructure.getColumnCount(); i++) {
			EnhancedColumnMetadata metadata = mStructure.getColumnMetadata(i);
			// Only columns marked VISIBLE get in. Insertion follows structure index order, which
			// sets the default column order; each value is the default width.
			if (metadata.getColumnDefault().getColumnVisibility() == DefaultColumnVisibility.VISIBLE) {
				columns.put(metadata.getColumn(), metadata.getColumnDefault().getWidth());
			}
		}

		return columns;
	}

	private LinkedHashMap lookupDefaultSortKeys() {
		Map unsortedKeys = new HashMap();

		// find the sort keys and their sort orders, and store them with their column rather than an index
		for (int i = 0; i < mStructure.getColumnCount(); i++) {
			EnhancedColumnMetadata metadata = mStructure.getColumnMetadata(i);
			org.jdesktop.swingx.decorator.SortOrder sortOrder =
					metadata.getColumnDefault().getTernarySortOrder().getSortOrder();
			if (sortOrder == null || org.jdesktop.swingx.decorator.SortOrder.UNSORTED.equals(sortOrder)) {
				continue;
			}
			unsortedKeys.put(metadata.getColumn(), sortOrder);
		}

		return createSortedKeyMap(unsortedKeys);
	}

	/**
	 * Orders the sort keys by comparing each column's TernarySortOrder. The LinkedHashMap keeps
	 * that order, which sets the sort priority.
	 */
	private LinkedHashMap createSortedKeyMap(Map unsortedKeys) {
		List keys = new ArrayList(unsortedKeys.keySet());
		Collections.sort(keys, createSortKeyComparator(mStructure));

		LinkedHashMap sortedMap = new LinkedHashMap();
		// copy the sort orders in the sorted column order
		for (Iterator i = keys.iterator(); i.hasNext();) {
			GenericTableColumn column = (GenericTableColumn) i.next();
			sortedMap.put(column, unsortedKeys.get(column));
		}

		return sortedMap;
	}

	private static Comparator createSortKeyComparator(final GenericTableStructure structure) {
		return new Comparator<GenericTableColumn>() {

			@Override
			public int compare(GenericTableColumn column1, GenericTableColumn column2) {
				return structure.getColumnMetadata(structure.getColumnIndex(column1)).getColumnDefault()
						.getTernarySortOrder()
						.compareTo(structure.getColumnMetadata(structure.getColumnIndex(column2)).getColumnDefault()
								.getTernarySortOrder());
			}

		};
	}

	/**
	 * Linear scan. Returns the first matching index, or -1 if none.
	 */
	public int getMatchingRowIndex(Object targetItem, List list) {
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			if (areMatching(obj, targetItem)) {
				return i;
			}
		}

		return -1;
	}

}
