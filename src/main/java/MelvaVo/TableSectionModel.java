/*
 * Describes one section of a multi-table by tying together its name, its row table model and the
 * label used to draw its separator. All three are fixed at construction.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.multitable.InnerTableModel;

public class TableSectionModel implements InnerTableModel {

    private final RowListTableModel tableModel;
    private final String tableName;
    private final SectionLabel labelInfo;

    public TableSectionModel(String tableName, RowListTableModel tableModel, SectionLabel labelInfo) {
        this.tableName = tableName;
        this.tableModel = tableModel;
        this.labelInfo = labelInfo;
    }

    @Override
    public RowListTableModel getTableModel() {
        return tableModel;
    }

    @Override
    public String getName() {
        return tableName;
    }

    /**
     * Not part of the inner-table contract; it carries the text and color for the section's
     * header.
     */
    public SectionLabel getLabelInfo() {
        return labelInfo;
    }

}
