/*
 * Keeps a FilterHeader installed as this table's header and passes filter reads and writes through
 * to it, reusing the column sort orders map given at construction. Each filter method reaches the
 * header through getFilterHeader, which casts the current table header, so the header must remain
 * a FilterHeader.
 */
package com.syrobex.lib.guiutilities.table;

import com.syrobex.lib.guiutilities.table.filterheader.FilterHeader;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderListener;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.FilterableTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.table.TableColumnExt;

public abstract class FilterableJXTable extends EnhancedJXTable implements FilterableTable {
	private final Map mColumnSortOrders;

	public FilterableJXTable(TableModel tableModel, PreferenceNodeInterface preferenceNodeInterface, String tableIdentifier,
			Map columnSortOrders) {
		super(tableModel, preferenceNodeInterface, tableIdentifier);
		mColumnSortOrders = columnSortOrders;
		// Starts with an empty value map, so no column filter is set initially.
		setFilterHeader(Collections.EMPTY_MAP);
	}

	/**
	 * @param values - a map of column identifiers (keys) and filter values (values).
	 */
	public void setFilterHeader(Map values) {
		// Each call builds a new FilterHeader, so listeners added to the previous header stay on
		// that discarded header.
		setTableHeader(new FilterHeader(this, values, mColumnSortOrders));
	}

	@Override
	public void setTableHeader(JTableHeader tableHeader) {
		super.setTableHeader(tableHeader);
		// Runs after every header replacement, including the one made in the constructor.
		addColumnSelectionListener();
	}

	@Override
	public void customizeCreatedColumn(TableColumnExt column) {
		super.customizeCreatedColumn(column);
		// Columns created while no header is present are skipped here.
		if (getFilterHeader() != null) {
			getFilterHeader().installColumnHeader(column);
		}
	}

	public void addFilterHeaderListener(FilterHeaderListener filterHeaderListener) {
		getFilterHeader().addFilterHeaderListener(filterHeaderListener);
	}

	public Set getColumnFilterValues() {
		return getFilterHeader().getFilterValues();
	}

	public void setColumnFilterValues(Set values) {
		// An empty set clears all filters; otherwise only columns named in the set are passed to
		// the header.
		if (values.isEmpty()) {
			getFilterHeader().clearAllFilters();
		} else {
			for (Iterator i = values.iterator(); i.hasNext();) {
				ColumnFilterDefinition definition = (ColumnFilterDefinition)i.next();
				getFilterHeader().setFilterValues(definition);
			}
		}
	}

	public void setColumnVisible(GenericTableColumn column, boolean visible) {
		TableColumnExt tableColumn = (TableColumnExt)getColumnByIdentifier(column);
		tableColumn.setVisible(visible);
	}

	public ColumnFilterDefinition getColumnFilterValue(GenericTableColumn column) {
		Iterator i = getColumnFilterValues().iterator();
		while (i.hasNext()) {
			ColumnFilterDefinition definition = (ColumnFilterDefinition)i.next();
			// Returns the first definition whose column matches, or null when that column has no
			// filter value.
			if (definition.getColumn().equals(column)) {
				return definition;
			}
		}
		return null;
	}

	private FilterHeader getFilterHeader() {
		return (FilterHeader)getTableHeader();
	}

}
