package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
            final ToReadTable orders = ready(login);
            final JTable chooser = open(orders, ToReadColumn.PRIORITY);
            // The chooser's first cell must render as a check box before a value is clicked.
            EventQueue.invokeAndWait(() -> assertTrue(chooser.prepareRenderer(chooser.getCellRenderer(0, 0), 0, 0) instanceof JCheckBox));
            // Stat, the first priority of the control file
            check(chooser, 0);
            // Of the two orders, only one keeps that priority. The wait covers the list being
            // refiltered after the click.
            StandInSession.waitFor(() -> orders.getRowCount() == 1);
        }
    }

    @Test
    void thePatientLocationChooserListsTheServicesLocationsAndOneFiltersTheList() throws Exception {
        try (StandInSession login = new StandInSession("radiologist", PRIVILEGES, "orders.yaml", "control/InteleWorklist.cfg")) {
            final ToReadTable orders = ready(login);
            final JTable chooser = open(orders, ToReadColumn.PATIENT_LOCATION);
            // ER, ICU and RAD, as the worklist service's location mapping gives them
            EventQueue.invokeAndWait(() -> assertEquals("Intensive Care Unit", chooser.getValueAt(1, 2)));
            // ER, the first patient's department
            check(chooser, 0);
            // The remaining row must be the ER patient, shown by its mapped name and looked up
            // through the column model.
            StandInSession.waitFor(() -> orders.getRowCount() == 1 && "Emergency Room".equals(orders.getValueAt(0,
                orders.getColumnModel().getColumnIndex(ToReadColumn.PATIENT_LOCATION))));
        }
    }

    /** The Worklist tab's Ready list, chosen and showing its two orders. */
    private static ToReadTable ready(final StandInSession login) throws Exception {
        // The table may appear before its rows are loaded, so the wait below covers both the
        // lookup and the row count of 2.
        EventQueue.invokeAndWait(() -> login.menuItem("Search Frame").doClick());
        final ToReadTable[] found = new ToReadTable[1];
        // The lookup is repeated on each poll because the table may not exist yet. The array lets
        // the lambda keep the hit.
        StandInSession.waitFor(() -> (found[0] = StandInSession.find(login.session.getSearchFrame(), ToReadTable.class, null)) != null
            && found[0].getRowCount() == 2);
        final ToReadTable orders = found[0];
        // The Worklist tab, and its Ready tab, chosen
        EventQueue.invokeAndWait(() -> {
            // Climbing from the table to the root selects every enclosing tab, outer and inner, so
            // the Ready list shows whichever tabs were current.
            for (Component tab = orders; tab.getParent() != null; tab = tab.getParent()) {
                if (tab.getParent() instanceof JTabbedPane) {
                    ((JTabbedPane) tab.getParent()).setSelectedComponent(tab);
                }
            }
        });
        // Selection takes effect on the event thread. The chooser lookup later only finds a
        // showing table.
        StandInSession.waitFor(() -> orders.isShowing());
        return orders;
    }

    /** The chooser that the user's click on the column's filter box opens. */
    private static JTable open(final ToReadTable orders, final Object column) throws Exception {
        // editHeader takes the view index of the column, which is why it goes through the column
        // model rather than the model index.
        EventQueue.invokeAndWait(() -> ((FilterHeader) orders.getTableHeader()).editHeader(
            orders.getColumnModel().getColumnIndex(column)));
        final JTable[] chooser = new JTable[1];
        // The chooser opens after the call returns, so it is polled for rather than looked up
        // once.
        StandInSession.waitFor(() -> (chooser[0] = chooser()) != null);
        return chooser[0];
    }

    /** The user's click on the chooser's value of the row. */
    private static void check(final JTable chooser, final int row) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // The click lands 2 pixels inside the value cell's top-left corner, so it hits that
            // cell and not its border or a neighbour.
            final Rectangle value = chooser.getCellRect(row, 1, true);
            chooser.dispatchEvent(new MouseEvent(chooser, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                value.x + 2, value.y + 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** The value table of the showing chooser, if one shows. */
    private static JTable chooser() {
        for (final Window window : Window.getWindows()) {
            // Only showing windows count, since Window.getWindows() also returns windows that are
            // hidden or disposed.
            final JTable table = window.isShowing() ? chooser(window) : null;
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    private static JTable chooser(final Container container) {
        for (final Component child : container.getComponents()) {
            // The chooser is recognised by its model type, because the worklist itself is also a
            // JTable.
            if (child instanceof JTable && child.isShowing() && ((JTable) child).getModel() instanceof ValueChooserTableModel) {
                return (JTable) child;
            }
            // Depth-first, so the first showing match in component order wins.
            final JTable table = child instanceof Container ? chooser((Container) child) : null;
            if (table != null) {
                return table;
            }
        }
        return null;
    }
}
