/*
 * Drives the search tool through the Swing components of a logged-in StandInSession. Clicks and
 * reads happen on the event thread, while the test thread polls until the tool shows, a search
 * fills its study table, or the tool hides. The first test opens the tool four times, alternating
 * the menu item and the tool bar button that shares its Action. The second checks where the date
 * range's calendar window appears. Two private helpers walk component trees: one finds the button
 * bound to an action, the other looks for a text in a table's first row.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GuiUtilities.Table.SortableTable;
import GuiUtilities.Util.CalendarPicker;
import GuiUtilities.Util.SimpleDatePickerPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The search tool of a logged-in user (the session's SearchFrame), opened as Tools > Search Frame
 * and the tool bar's button open it (SearchFrameMenuHandler): it opens again after its Close
 * button, also once a series layout has re-checked the frame's actions, each time reset, with the
 * patient search selected; a search with the X-ray group lists the example data's CR study.
 */
class SearchToolTest {

    @Test
    void opensAgainAfterClosingResetWithThePatientSearchSelected() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            // The example DICOM files are copied into the data folder's dicom directory, which
            // holds the CR study that the X-ray search lists later.
            final File dicom = new File(standIn.dataFolder, "dicom");
            dicom.mkdirs();
            for (final File file : new File("stubs/imageserver/data/dicom").listFiles()) {
                Files.copy(file.toPath(), new File(dicom, file.getName()).toPath());
            }
            final SearchFrame tool = standIn.session.getSearchFrame();
            final AbstractButton menuItem = standIn.menuItem("Search Frame");
            // Matched by identity with the menu item's Action, so both openers drive the same
            // action; if no button carries it this is null and the isEnabled check fails.
            final AbstractButton toolbarButton = button(standIn.frame().getContentPane(), menuItem.getAction());

            // Each opener is used twice and always from a closed tool, because every round ends by
            // clicking Close and waiting until the tool hides.
            for (final AbstractButton opener : new AbstractButton[] {menuItem, toolbarButton, menuItem, toolbarButton}) {
                // A one-element array lets the event-thread lambda hand the selected tab back to
                // the test thread.
                final DetailPanelData[] search = new DetailPanelData[1];
                SwingUtilities.invokeAndWait(() -> {
                    // a series layout chosen from the tool bar's menu re-checks the frame's actions
                    StandInSession.find(new SeriesLayoutMenu(standIn.frame()), AbstractButton.class, "1 x 1").doClick();
                    assertTrue(opener.isEnabled());
                    opener.doClick();
                    // Read right after the click, so this is the tab that the reopened tool
                    // selected.
                    search[0] = (DetailPanelData) SearchFrame.getTabbedPane(tool).getSelectedComponent();
                });
                StandInSession.waitFor(tool::isShowing);
                // Taken after the tool shows, so rounds two to four look at the table after the
                // reset.
                final SortableTable studies = search[0].getMasterDetailPanel().getMasterTable();
                SwingUtilities.invokeAndWait(() -> {
                    assertEquals(PatientSearchTabContributor.TAB_NAME, search[0].getName());
                    final JCheckBox xray = StandInSession.find(search[0], JCheckBox.class, "X-ray");
                    // The previous round ticked this box, so seeing it unticked shows the form was
                    // reset on reopening.
                    assertFalse(xray.isSelected());
                    // the form's reset ticks the image server's data source again
                    assertEquals(1, StandInSession.find(search[0], DataSourcePanel.class, null).getCheckedSources().size());
                    // An empty table shows the earlier round's results were cleared.
                    assertEquals(0, studies.getRowCount());
                    xray.doClick();
                    StandInSession.find(search[0], JButton.class, "Search").doClick();
                });
                // The search completes asynchronously; counting rows at once could still see 0, so
                // the test polls (every 50 ms, up to 20 s) for the first row.
                StandInSession.waitFor(() -> studies.getRowCount() > 0);
                SwingUtilities.invokeAndWait(() -> {
                    assertEquals(1, studies.getRowCount());
                    // Only row 0 is checked, and any of its columns may hold the text.
                    assertTrue(rowHolds(studies, "A0877"));
                    StandInSession.find(tool, JButton.class, "Close").doClick();
                });
                // Waiting until the tool hides makes the next round's opener start from a closed
                // tool.
                StandInSession.waitFor(() -> !tool.isShowing());
            }
        }
    }

    @Test
    void theDateRangesCalendarOpensBesideItsButton() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            final SearchFrame tool = standIn.session.getSearchFrame();
            SwingUtilities.invokeAndWait(() -> standIn.menuItem("Search Frame").doClick());
            StandInSession.waitFor(tool::isShowing);
            // The first JButton inside the first SimpleDatePickerPanel of the tool.
            final JButton calendar = StandInSession.find(StandInSession.find(tool, SimpleDatePickerPanel.class, null), JButton.class, null);
            // invokeLater returns at once, so the test thread can poll for the picker window
            // instead of waiting for the click's handling.
            SwingUtilities.invokeLater(calendar::doClick);
            final Window[] picker = new Window[1];
            // The assignment inside the match stores the showing CalendarPicker; a window from
            // getWindows is never null, so the test itself always holds.
            StandInSession.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof CalendarPicker && w.isShowing() && (picker[0] = w) != null));
            SwingUtilities.invokeAndWait(() -> {
                // 100 pixels left of the button and 125 above it
                final Point button = calendar.getLocationOnScreen();
                // For example, a button at (500, 400) on screen expects the picker at (400, 275).
                assertEquals(new Point(button.x - 100, button.y - 125), picker[0].getLocation());
                // Disposed so the picker no longer shows among Window.getWindows.
                picker[0].dispose();
            });
        }
    }

    /** The button of the container that the action drives. */
    private static AbstractButton button(final Container container, final Action action) {
        // Depth-first in child order, returning the first button whose Action is this very
        // instance.
        for (final Component child : container.getComponents()) {
            if (child instanceof AbstractButton && ((AbstractButton) child).getAction() == action) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                final AbstractButton found = button((Container) child, action);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no button in the tree carries the action.
        return null;
    }

    /**
     * Row 0 must exist. Cells are compared through String.valueOf, so a null cell matches only the
     * text "null".
     */
    private static boolean rowHolds(final SortableTable table, final String text) {
        for (int column = 0; column < table.getColumnCount(); column++) {
            if (text.equals(String.valueOf(table.getValueAt(0, column)))) {
                return true;
            }
        }
        return false;
    }
}
