package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.rwl.todo.table.TodoTable;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Change Priority on the radiologist's worklist, logged in to the image server's stand-in with the example orders: a
 * right click on a Routine order of the Ready list, then Change Priority > Stat, sets the order's priority, which the
 * list shows after its refresh, and nothing throws on the event thread.
 */
class ChangePriorityTest {

    @Test
    void statRaisesTheOrderOfTheReadyList() throws Exception {
        // Saved so the finally block can restore it; the default handler is JVM-wide, so leaving
        // the test's own handler in place would affect later tests.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Copy-on-write because the handler adds from the event thread while the test thread reads
        // the list in the assertion.
        final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        try (StandInSession standIn = new StandInSession("radiologist", "view_image reporting_worklist dictate_report",
            "orders.yaml", "control/InteleWorklist.cfg")) {
            SwingUtilities.invokeAndWait(() -> standIn.menuItem("Search Frame").doClick());
            final TodoTable table = StandInSession.find(standIn.session.getSearchFrame(), TodoTable.class, null);
            // the Worklist tab, its Ready list
            SwingUtilities.invokeAndWait(() -> {
                // Walks from the table up to the root, and at each JTabbedPane selects the tab
                // that contains the table, so nested tab panes all end up showing it.
                for (Component tab = table; tab.getParent() != null; tab = tab.getParent()) {
                    if (tab.getParent() instanceof JTabbedPane) {
                        ((JTabbedPane) tab.getParent()).setSelectedComponent(tab);
                    }
                }
            });
            // Waiting for Routine first means the later Stat check sees the change rather than a
            // value that was already there; priority returns null while the order is not listed.
            StandInSession.waitFor(() -> table.isShowing() && "Routine".equals(priority(table, "A1002")));
            // Installed only after setup, so only exceptions from the click and the menu are
            // counted; throwables from other threads are ignored.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                if (EventQueue.isDispatchThread()) {
                    thrown.add(e);
                }
            });
            SwingUtilities.invokeAndWait(() -> {
                // Cell in column 0 of the order's view row; the 2-pixel offset puts the click
                // inside the cell rather than on its edge.
                final Rectangle cell = table.getCellRect(row(table, "A1002"), 0, true);
                // A single MOUSE_CLICKED with button 3 and popupTrigger false, dispatched straight
                // to the table.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON3));
            });
            final JMenuItem stat = StandInSession.findShowing(JMenuItem.class, "Stat");
            SwingUtilities.invokeAndWait(stat::doClick);
            StandInSession.waitFor(() -> "Stat".equals(priority(table, "A1002")));
            // List.of() equals any empty list, so on failure the message lists the throwables.
            assertEquals(List.of(), thrown);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * Scans view rows and converts each to its model index before reading the order, so sorting
     * does not break the match; returns -1 when the order is absent. Callers run it on the event
     * thread.
     */
    private static int row(final TodoTable table, final String accessionNumber) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (accessionNumber.equals(table.getModel().getRow(table.convertRowIndexToModel(row)).getAccessionNumber())) {
                return row;
            }
        }
        return -1;
    }

    /** The Priority column's text in the order's row, if it is listed. */
    private static String priority(final TodoTable table, final String accessionNumber) throws Exception {
        // One-element array, so the lambda can hand its result back to the calling thread.
        final String[] priority = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            final int row = row(table, accessionNumber);
            // The row >= 0 guard skips the scan for an unlisted order, leaving the result null.
            for (int column = 0; row >= 0 && column < table.getColumnCount(); column++) {
                if ("Priority".equals(table.getColumnName(column))) {
                    priority[0] = ((WorklistPropertyKey) table.getValueAt(row, column)).getHumanReadableCode();
                }
            }
        });
        return priority[0];
    }
}
