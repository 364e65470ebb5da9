package MelvaVo;

import com.syrobex.lib.guiutilities.table.multitable.InnerTableModel;

/**
 * One named section of a multi-table: its name, its row model and the coloured label shown for it.
 */
public class TableSectionModel implements InnerTableModel {

    private final RowListTableModel tableModel;
    private final String tableName;
    private final ColoredLabel labelInfo;

    public TableSectionModel(String tableName, RowListTableModel tableModel, ColoredLabel labelInfo) {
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

    public ColoredLabel getLabelInfo() {
        return labelInfo;
    }

}
