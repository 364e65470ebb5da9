package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.lib.guiutilities.table.filterheader.FilterHeader;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserTableModel;
import com.syrobex.rwl.toread.ToReadColumn;
import com.syrobex.rwl.toread.ToReadTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The Ready worklist's value filters: a click on a column's filter box opens its chooser, and a
 * value chosen there filters the list.
 */
class WorklistValueFiltersTest {

    private static final String PRIVILEGES = "view_image reporting_worklist dictate_report";

    @Test
    void thePriorityChooserOpensAndItsValueFiltersTheList() throws Exception {
        try (StandInSession login = new StandInSession("radiologist", PRIVILEGES, "orders.yaml", "control/InteleWorklist.cfg")) {
            EventQueue.invokeAndWait(() -> login.menuItem("Search Frame").doClick());
            final ToReadTable[] found = new ToReadTable[1];
            StandInSession.waitFor(() -> (found[0] = StandInSession.find(login.session.getSearchFrame(), ToReadTable.class, null)) != null
                && found[0].getRowCount() == 2);
            final ToReadTable orders = found[0];
            // The Worklist tab, and its Ready tab, chosen
            EventQueue.invokeAndWait(() -> {
                for (Component tab = orders; tab.getParent() != null; tab = tab.getParent()) {
                    if (tab.getParent() instanceof JTabbedPane) {
                        ((JTabbedPane) tab.getParent()).setSelectedComponent(tab);
                    }
                }
            });
            StandInSession.waitFor(() -> orders.isShowing());
            // The user's click on the Priority column's filter box
            EventQueue.invokeAndWait(() -> ((FilterHeader) orders.getTableHeader()).editHeader(
                orders.getColumnModel().getColumnIndex(ToReadColumn.PRIORITY)));
            final JTable[] chooser = new JTable[1];
            StandInSession.waitFor(() -> (chooser[0] = chooser()) != null);
            EventQueue.invokeAndWait(() -> {
                assertTrue(chooser[0].prepareRenderer(chooser[0].getCellRenderer(0, 0), 0, 0) instanceof JCheckBox);
                // Stat, the first priority of the control file
                final Rectangle stat = chooser[0].getCellRect(0, 1, true);
                chooser[0].dispatchEvent(new MouseEvent(chooser[0], MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    stat.x + 2, stat.y + 2, 1, false, MouseEvent.BUTTON1));
            });
            StandInSession.waitFor(() -> orders.getRowCount() == 1);
        }
    }

    /** The value table of the showing chooser, if one shows. */
    private static JTable chooser() {
        for (final Window window : Window.getWindows()) {
            final JTable table = window.isShowing() ? chooser(window) : null;
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    private static JTable chooser(final Container container) {
        for (final Component child : container.getComponents()) {
            if (child instanceof JTable && child.isShowing() && ((JTable) child).getModel() instanceof ValueChooserTableModel) {
                return (JTable) child;
            }
            final JTable table = child instanceof Container ? chooser((Container) child) : null;
            if (table != null) {
                return table;
            }
        }
        return null;
    }
}
