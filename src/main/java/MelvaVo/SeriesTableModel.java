/*
 * Column table model that returns raw row objects by index and, on refreshData, resets its three
 * sort keys by the owner's source mode.
 */
package MelvaVo;

import java.util.List;
import java.util.Map;

/**
 * Table model of a SeriesTableView; sets its sort keys by source mode.
 */
public class SeriesTableModel extends ColumnTableModel {

    public SeriesTableModel(SeriesTableView owner, List rows, Map attribColumnMap) {
        super(rows, attribColumnMap);
        this.owner = owner;
    }

    /**
     * Indexes the rows list directly; an index out of range throws IndexOutOfBoundsException.
     */
    public Object getRowAt(int row) {
        return rows.get(row);
    }

    @Override
    public void refreshData() {
        // Series mode sorts by "PName", "SerDate" and "SerNum". Otherwise "StuDate" takes the
        // place of "SerDate" and earlierSortKey is null. Every key sorts ascending.
        if (SeriesTableView.getSourceMode(owner).isSeriesMode()) {
            sortKey = "PName";
            sortAscending = true;
            lastSortKey = "SerDate";
            lastSortAscending = true;
            earlierSortKey = "SerNum";
            earlierSortAscending = true;
        } else {
            sortKey = "PName";
            sortAscending = true;
            lastSortKey = "StuDate";
            lastSortAscending = true;
            earlierSortKey = null;
            earlierSortAscending = true;
        }
    }
    
    private final SeriesTableView owner;

}
