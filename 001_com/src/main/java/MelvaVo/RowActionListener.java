package MelvaVo;

/**
 * Notified when a table row gains or loses selection; receives the row itself.
 */
public interface RowActionListener {

    void rowSelected(TableRow rowModel);

    void rowDeselected(TableRow rowModel);
}
