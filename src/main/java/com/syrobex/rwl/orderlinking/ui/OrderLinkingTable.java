/*
 * Shows the order-linking rows as a Swing table whose linked state changes through clicks rather
 * than through editing or row selection. A left mouse press on a row toggles that row through
 * setLinked, which also toggles its predefined group. When the linked column is shown, its header
 * gets a select-all checkbox. The header's callback links or unlinks every row, reports whether
 * all non-leading rows are linked, and registers a row listener so that each change refreshes the
 * header and repaints the table. The code casts the table model to OrderLinkingTableModel and that
 * model's inner model to OrderLinkingGenericModel.
 */
package com.syrobex.rwl.orderlinking.ui;

import com.syrobex.lib.guiutilities.table.SelectAllCheckBoxHeader;
import com.syrobex.lib.guiutilities.table.SelectAllCheckBoxHeader.CheckboxValueChangedListener;
import com.syrobex.lib.guiutilities.table.SelectAllCheckBoxHeader.SelectAllCheckboxHeaderCallback;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.orderlinking.ui.OrderLinkingGenericModel.OrderLinkingRow;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class OrderLinkingTable extends GenericTable {

    public OrderLinkingTable(final GenericTableModel orderLinkingTableModel,
            GenericTableStructure orderLinkingTableStructure, PreferenceNodeInterface propertyNode) {
        super(orderLinkingTableModel, orderLinkingTableStructure, propertyNode, "Order Linking",
                OrderLinkingTableStructureOrderLinkingTableColumn.class);

        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Editing and, below, row selection are switched off so that a click only toggles the link
        // through the mouse listener.
        setEditable(false);

        installCheckboxTableHeader(orderLinkingTableStructure);
        setRowSelectionAllowed(false);
        addMouseListener(createSelectionListener());
    }
    private MouseAdapter createSelectionListener() {
        return new MouseAdapter() {
            public void mousePressed(final MouseEvent mouseEvent) {
                if (!SwingUtilities.isLeftMouseButton(mouseEvent)) {
                    return;
                }
                int viewRow = rowAtPoint(mouseEvent.getPoint());
                // rowAtPoint gives -1 for a press below the last row, so such clicks are ignored.
                if (viewRow == -1) {
                    return;
                }
                // View and model indexes differ once the table is sorted or filtered. For example,
                // if model row 3 is shown first, a press on view row 0 toggles model row 3.
                int modelRow = convertRowIndexToModel(viewRow);
                OrderLinkingRow orderLinkingRow = ((OrderLinkingTableModel) getModel()).getRow(modelRow);
                orderLinkingRow.setLinked(!orderLinkingRow.isLinked());
            }
        };
    }
    private void installCheckboxTableHeader(GenericTableStructure orderLinkingTableStructure) {
        SelectAllCheckBoxHeader.SelectAllCheckboxHeaderCallback callback = createSelectAllCheckboxHeaderCallback();
        int linkedIndex = orderLinkingTableStructure.getColumnIndex(OrderLinkingTableStructureOrderLinkingTableColumn.LINKED);
        // The column model is indexed in view order, so the model index of the linked column must
        // be converted before the header renderer can be set.
        int linkedViewableIndex = convertColumnIndexToView(linkedIndex);
        // Negative when the linked column is not in the view.
        if(linkedViewableIndex < 0) {
            return;
        }
        getColumnModel().getColumn(linkedViewableIndex)
                .setHeaderRenderer(new SelectAllCheckBoxHeader("Select All",
                        OrderLinkingTableStructureOrderLinkingTableColumn.LINKED, callback));
    }

    private SelectAllCheckBoxHeader.SelectAllCheckboxHeaderCallback createSelectAllCheckboxHeaderCallback() {
        return new SelectAllCheckBoxHeader.SelectAllCheckboxHeaderCallback() {
            @Override
            public void setAllCheckboxSelected(boolean b) {
                final OrderLinkingTableModel model = (OrderLinkingTableModel) getModel();
                List<OrderLinkingRow> rows = model.getRows();
                // Each setLinked call also switches the row's predefined group, and each real
                // change fires the row listener.
                for (OrderLinkingRow row : rows) {
                    row.setLinked(b);
                }
            }
            @Override
            public boolean areAllCheckboxSelected() {
                final OrderLinkingTableModel model = (OrderLinkingTableModel) getModel();
                List<OrderLinkingRow> rows = model.getRows();
                for (OrderLinkingRow row : rows) {
                    // Leading-order rows are skipped so they cannot keep the header unchecked. A
                    // table with no rows reports true.
                    if (!((OrderLinkingGenericModel) model.getModel()).isLeadingOrder(row.getOrder())) {
                        if (!row.isLinked()) {
                            return false;
                        }
                    }
                }
                return true;
            }
            @Override
            public void addCheckboxValueChangedListener(final SelectAllCheckBoxHeader.CheckboxValueChangedListener listener) {
                final OrderLinkingTableModel model = (OrderLinkingTableModel) getModel();
                final OrderLinkingGenericModel orderLinkingModel = (OrderLinkingGenericModel)
                        model.getModel();
                OrderLinkingGenericModelOrderLinkingModelListener orderLinkingModelListener =
                        new OrderLinkingGenericModelOrderLinkingModelListener() {
                    @Override
                    public void linkValueChanged(boolean link) {
                        // Lets the header recheck its state, then repaints so the toggled
                        // checkboxes are shown.
                        listener.checkboxValueChanged();
                        OrderLinkingTable.this.repaint();
                    }
                };
                // This replaces the listener on every row, so only the most recently registered
                // header listener receives changes.
                orderLinkingModel.setListener(orderLinkingModelListener);
            }
        };
    }
    @Override
    public boolean areMatching(Object valueA, Object valueB) {
        // Two rows match when their orders share an accession number, whatever their other fields
        // hold.
        String accA = ((OrderLinkingRow) valueA).getOrder().getAccessionNumber();
        String accB = ((OrderLinkingRow) valueB).getOrder().getAccessionNumber();
        return accA.equals(accB);
    }

}
