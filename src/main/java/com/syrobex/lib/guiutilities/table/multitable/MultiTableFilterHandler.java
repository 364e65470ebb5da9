/*
 * Filter state for a multi-table, bound to the current master table, which GenericMultiTable sets
 * on each rebuild and resets to null on clear.
 */
package com.syrobex.lib.guiutilities.table.multitable;

import com.syrobex.lib.guiutilities.table.filtering.FilterableTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;

public interface MultiTableFilterHandler extends FilterableTable {

	void setMasterTable(GenericTable masterTable);

	GenericTable getMasterTable();

}
