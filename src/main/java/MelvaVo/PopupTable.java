package MelvaVo;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table that shows its popup menu on the platform's popup trigger.
 */
public class PopupTable extends JTable {

    public PopupTable(TableModel model, JPopupMenu popup) {
        super(model);
        // Swing shows the menu on the platform's popup trigger.
        setComponentPopupMenu(popup);
    }
}
