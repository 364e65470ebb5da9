/*
 * Popup table whose selection counts as ready only when at least one row is selected and every
 * selected row's Status attribute is ONLINE.
 */
package MelvaVo;

import javax.swing.JPopupMenu;

/**
 * Popup table of a SeriesTableView whose selection is ready only when every
 * selected row is online.
 */
public class SeriesSelectionTable extends PopupTable {

    public SeriesSelectionTable(SeriesTableView owner, SeriesTableModel model, JPopupMenu popup, boolean useAlternateModel) {
        super(model, popup);
        this.owner = owner;
        this.useAlternateModel = useAlternateModel;
    }

    public boolean isSelectionReady() {
        return getSelectedRowCount() > 0 && allRowsReady();
    }

    /**
     * With no selection this returns true, which is why isSelectionReady also checks the count.
     * Rows are read as SeriesEntry when useAlternateModel is set and as StudySet otherwise. The
     * loop stops at the first row whose status is not the ONLINE constant.
     */
    public boolean allRowsReady() {
        SeriesTableModel model = (SeriesTableModel) getModel();
        int[] rows = getSelectedRows();
        boolean ready = true;
        for (int idx = 0; idx < rows.length; idx++) {
            if (useAlternateModel) {
                SeriesEntry series = (SeriesEntry) model.getRowAt(rows[idx]);
                if (series.getAttribute("Status") != ConnectionStatus.ONLINE) {
                    ready = false;
                    break;
                }
            } else {
                StudySet study = (StudySet) model.getRowAt(rows[idx]);
                if (study.getAttribute("Status") != ConnectionStatus.ONLINE) {
                    ready = false;
                    break;
                }
            }
        }
        return ready;
    }
    
    private boolean useAlternateModel;
    private final SeriesTableView owner;

}
