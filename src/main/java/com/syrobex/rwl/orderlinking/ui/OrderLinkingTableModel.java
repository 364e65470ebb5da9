/*
 * Adapts OrderLinkingGenericModel to the generic table: row count, single-row lookup and the full
 * row list all come from the model's immutable list, so model index 0 is always the leading
 * order's row. Only the LINKED cell can report itself editable, and only for orders the model does
 * not treat as predefined leading orders.
 */
package com.syrobex.rwl.orderlinking.ui;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.rwl.orderlinking.ui.OrderLinkingGenericModel.OrderLinkingRow;

import java.util.List;

/**
 * Table model that reads rows straight from the generic model, so counts and contents reflect its
 * immutable row list.
 */
public class OrderLinkingTableModel extends GenericTableModel {
    private final OrderLinkingGenericModel mGenericModel;

    public OrderLinkingTableModel(OrderLinkingGenericModel model, GenericTableStructure structure) {
        super(model, structure);
        mGenericModel = model;
    }

    @Override
    public int getRowCount() {
        return mGenericModel.getRows().size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        GenericTableColumn column = getColumnIdentifier(columnIndex);
        if(column == OrderLinkingTableStructureOrderLinkingTableColumn.LINKED) {
            OrderLinkingRow row = getRow(rowIndex);
            // Predefined leading orders come out read-only here, just as areAllCheckboxSelected in
            // OrderLinkingTable skips them when deciding whether every row is checked.
            return !mGenericModel.isLeadingOrder(row.getOrder());
        }
        return false;
    }
    @Override
    public OrderLinkingRow getRow(int rowIndex) {
        ImmutableList<OrderLinkingRow> rows = mGenericModel.getRows();
        // rowIndex is a model index (OrderLinkingTable converts view rows first); an out-of-range
        // index throws from ImmutableList.get.
        return rows.get(rowIndex);
    }

    @Override
    public List getRows() {
        return mGenericModel.getRows();
    }

}
