package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DataStructures.Pair;

import Viewer.DicomPrint.Composer.PrintComposerFrame;
import Viewer.DicomPrint.Composer.PrintComposerFrameState;
import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/**
 * The logged-in frame of a user with layout protocols: its Layout menu opens the protocol manager
 * on the modalities whose protocols the site's layout template holds, where a stored protocol can
 * be chosen; and the Link menu's items link and unlink the frame's views.
 */
class FrameLayoutAndLinkTest {

    @Test
    void theLayoutMenuOpensTheProtocolManagerOnTheModalitiesWithProtocols() throws Exception {
        // try-with-resources closes the login even when an assertion fails.
        try (StandInSession login = new StandInSession("radiologist", "view_image advanced_layout_mgmt",
            "templates/Layout/Single Monitor.properties")) {
            // The layout tools: with no study shown there is no protocol to edit, and capturing
            // the empty layout makes none (no preferences window opens)
            EventQueue.invokeAndWait(() -> {
                assertFalse(login.menuItem("Edit Current Layout Protocol").isEnabled());
                assertTrue(login.menuItem("Capture Layout").isEnabled());
                login.menuItem("Capture Layout").doClick();
                // A showing CancellableContainer is how an opened preferences window would show up
                // here.
                assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof CancellableContainer));
            });
            // The click runs in its own event-thread task and the wait happens off it; polling on
            // the event thread would block the events that open the manager.
            EventQueue.invokeAndWait(() -> login.menuItem(SequenceProtocolManager.SHOW_MANAGER_LABEL).doClick());
            // Built from the session exactly as the manager's frame title is, since findFrame
            // matches titles with equals.
            final String title = login.session.formatTitle(SequenceProtocolManager.getTitleFor(login.session));
            StandInSession.waitFor(() -> findFrame(title) != null);
            // Filled on the event thread, compared on the test thread after the task ends.
            final List<String> modalities = new ArrayList<String>();
            EventQueue.invokeAndWait(() -> {
                final JComboBox combo = StandInSession.find(findFrame(title), JComboBox.class, null);
                for (int i = 0; i < combo.getItemCount(); i++) {
                    modalities.add(combo.getItemAt(i).toString());
                }
                // The first modality's stored protocol is listed and can be chosen: previewed, and
                // the library's actions (Edit) take it
                final ProtocolExplorerTable table = StandInSession.find(findFrame(title), ProtocolExplorerTable.class, null);
                assertEquals("CT One Up", ((LabeledItem) ((ResultRowTableModel) table.getModel()).getRows().get(0)).getTitle());
                // Selecting the row is what must enable Edit.
                table.selectRow(0);
                assertTrue(StandInSession.find(findFrame(title), AbstractButton.class, "Edit").isEnabled());
                assertNotNull(StandInSession.find(findFrame(title), PriorsTabbedPane.class, null));
                // Disposed so the manager frame does not outlive this login.
                findFrame(title).dispose();
            });
            // A list comparison, so the combo's item order is checked too.
            assertEquals(List.of("CT", "MR", "X-ray"), modalities);
        }
    }

    @Test
    void thePrintComposersFilmHasItsDisplayFormatsColumnsAndRows() throws Exception {
        try (StandInSession login = new StandInSession("radiologist", "view_image dicom_print")) {
            EventQueue.invokeAndWait(() -> login.menuItem("Print Composer").doClick());
            // The composer frame opens later than the click; the wait runs off the event thread.
            StandInSession.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof PrintComposerFrame));
            EventQueue.invokeAndWait(() -> {
                final PrintComposerFrame composer = (PrintComposerFrame) Arrays.stream(Window.getWindows())
                    .filter(w -> w.isShowing() && w instanceof PrintComposerFrame).findFirst().get();
                final PrintComposerFrameState state = (PrintComposerFrameState) composer.getModel();
                // STANDARD\C,R: two columns of three rows of boxes
                state.getWorkingProtocol().setProperty(DicomAttribute.ImageDisplayFormat, "STANDARD\\2,3");
                state.setCurrentPage(0);
                final FilmBox film = composer.getImageLayout().getSelectedSeriesView();
                // Laid out directly so the views have their positions now rather than after later
                // events.
                film.doLayout();
                // Columns are counted as distinct x positions and rows as distinct y positions:
                // six views on 2 x values and 3 y values.
                assertEquals(2, Arrays.stream(film.getViews()).map(view -> view.getX()).distinct().count());
                assertEquals(3, Arrays.stream(film.getViews()).map(view -> view.getY()).distinct().count());
            });
        }
    }

    @Test
    void theSeriesLayoutDialogKeepsANestedLayoutAndOpensOnOneWiderThanTen() throws Exception {
        // One row of a 2 x 3 cell and a single cell: 2 rows by 4 columns; OK changes nothing
        final Grid nested = new Grid(1, 2);
        nested.setCell(0, 0, new Grid(2, 3));
        // A one-element array so the anonymous source can replace the prior grid and the test can
        // read back what OK stored.
        final Grid[] prior = {nested};
        final LayoutSource source = new LayoutSource() {
            public Grid getPriorGrid() { return prior[0]; }
            public Grid getCurrentGrid() { return new Grid(1, 1); }
            public void setPriorGrid(Grid grid) { prior[0] = grid; }
            public void setCurrentGrid(Grid grid) { }
            public void reset() { }
            public void setGrids(Grid priorGrid, Grid currentGrid) { prior[0] = priorGrid; }
        };
        // The dialog is built and confirmed without being shown.
        EventQueue.invokeAndWait(() -> new GridSelectionDialog(null, true, true, source).ok());
        assertEquals(nested, prior[0]);
        // Two cells of 1 x 6: 12 columns, shown as the spinners' most, 10
        prior[0] = new Grid(1, 2);
        prior[0].setCell(0, 0, new Grid(1, 6));
        prior[0].setCell(0, 1, new Grid(1, 6));
        EventQueue.invokeAndWait(() -> {
            final GridSelectionDialog dialog = new GridSelectionDialog(null, true, true, source);
            final Container spinners = StandInSession.find(dialog, JSpinner.class, null).getParent();
            // Children 1 and 3 of the spinners' panel are taken as the rows and columns spinners,
            // so a change in that panel's child order breaks this; the 12 columns show as 10.
            assertEquals(List.of(1, 10), List.of(((JSpinner) spinners.getComponent(1)).getValue(), ((JSpinner) spinners.getComponent(3)).getValue()));
            dialog.dispose();
        });
    }

    /**
     * Only showing frames match; null, meaning not found yet, keeps waitFor polling.
     */
    private static Frame findFrame(final String title) {
        for (final Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && title.equals(frame.getTitle())) {
                return frame;
            }
        }
        return null;
    }

    @Test
    void eachViewGoesToTheMonitorItLiesOn() {
        // Four by four views on two by two monitors: the last monitor holds the four bottom-right views
        final Map monitors = LayoutUtils.buildMonitorMap(new Rectangle(200, 200), new Grid(4, 4), new Grid(2, 2));
        assertEquals(List.of(10, 11, 14, 15), monitors.get(3));
    }

    @Test
    void theLinkItemsLinkAndUnlinkTheSelectedAndAllViews() throws Exception {
        try (StandInSession login = new StandInSession()) {
            EventQueue.invokeAndWait(() -> {
                final ViewingArea layout = login.frame().getImageLayout();
                // One row of two views, so series views 0 and 1 exist below.
                layout.applyGridLayout(new GridElementLayout(1, 2), true);
                // The Series Layout dialog reads the frame's one row of two columns
                login.menuItem("Series Layout").doClick();
                // Looked up in the same event-thread task as the click, so the dialog must already
                // be showing when doClick returns, or get() throws.
                final Window dialog = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof GridSelectionDialog).findFirst().get();
                // The first spinner is the rows spinner.
                assertEquals(1, StandInSession.find(dialog, JSpinner.class, null).getValue());
                dialog.dispose();
                // Two monitors side by side (the virtual monitors' 1 x 2), two views on each: the same
                // layout on both captures as one row of four columns
                final Grid monitors = LayoutUtils.sizeCells(Map.of(0, List.of(0, 1), 1, List.of(2, 3)), new Rectangle(2560, 1024), new Grid(1, 2));
                assertEquals(new GridSize(1, 4), LayoutUtils.collapseUniform(monitors).getSize());
                // Two views on the first monitor and four on the second: the second's are the third to the sixth
                assertEquals(Pair.newPair(2, 5), LayoutUtils.getSpanOfMonitor(LayoutUtils.sizeCells(Map.of(0, List.of(0, 1), 1, List.of(2, 3, 4, 5)), new Rectangle(2560, 1024), new Grid(1, 2)), 1));
                final FilmBox first = layout.getSeriesView(0);
                final FilmBox second = layout.getSeriesView(1);
                // The items of the Link menu (whose own text is Link too)
                final JMenu menu = (JMenu) login.menuItem("Link");

                StandInSession.find(menu, JMenuItem.class, "Link All").doClick();
                assertEquals(List.of(first, second), first.getLinkGroup().getLinkedViews());
                // The invert tool's linked views are the link group's
                assertEquals(List.of(first, second), new LinkGroupViewsFinder().findLinkedViews(second));

                // Selects the second view, so Unlink acts on it alone and the first stays linked.
                layout.selectGridIndex(1);
                StandInSession.find(menu, JMenuItem.class, "Unlink").doClick();
                assertTrue(BaseTool.getViewportTool(first).isLinked());
                assertFalse(BaseTool.getViewportTool(second).isLinked());
                // An unlinked view is left in a group of its own.
                assertEquals(List.of(second), second.getLinkGroup().getLinkedViews());

                StandInSession.find(menu, JMenuItem.class, "Unlink All").doClick();
                assertEquals(List.of(first), first.getLinkGroup().getLinkedViews());

                // Grid index 1 is still selected, so Link acts on the second view; the first stays
                // unlinked since Unlink All.
                StandInSession.find(menu, JMenuItem.class, "Link").doClick();
                assertTrue(BaseTool.getViewportTool(second).isLinked());
                assertFalse(BaseTool.getViewportTool(first).isLinked());
            });
        }
    }
}
