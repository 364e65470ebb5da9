/*
 * Table model that keeps its own row list, starts it from a RowListModel's rows, and notifies
 * listeners whenever that list is replaced.
 */
package MelvaVo;

import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.table.generic.GenericTableModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;

import java.util.List;

public class RowListTableModel extends GenericTableModel {

    private final List rows = Lists.newArrayList();

    public RowListTableModel(RowListModel rowListModel, GenericTableStructure structure) {
        super(rowListModel, structure);
        setRows(((RowListModel) this.getModel()).getRows());
    }

    @Override
    public int getRowCount() {
        return getRows().size();
    }

    @Override
    public ColoredLabel getRow(int row) {
        // Rows are expected to be ColoredLabel instances; any other type fails the cast here.
        return (ColoredLabel) getRows().get(row);
    }

    @Override
    public List getRows() {
        return rows;
    }

    /**
     * Clears and refills the same list instead of replacing it, and then fires a full data-changed
     * event so the attached tables redraw.
     */
    public void setRows(List rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        this.fireTableDataChanged();
    }

}
