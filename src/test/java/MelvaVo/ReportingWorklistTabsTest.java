package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;
import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.engine.ui.StatusPanel;
import com.syrobex.lib.desktoputilities.table.renderers.StudyDateCellRenderer;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTable;
import com.syrobex.rwl.todo.table.TodoTable;
import com.syrobex.rwl.tosign.table.ToSignTable;
import com.syrobex.worklistservice.lib.SigningStatusClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Insets;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

/**
 * The radiologist's worklist tabs that the image server's stand-in serves, on the example orders:
 * the Overview tab lists the orders of the last days, and the To Sign tab the transcribed reports
 * that the user has to sign, which signing takes off the server's list.
 */
class ReportingWorklistTabsTest {

    private static final String PRIVILEGES = "view_image reporting_worklist dictate_report worklist_overview_tab";

    @Test
    void theOverviewTabListsTheOrdersOfTheLastDays() throws Exception {
        try (StandInSession login = new StandInSession("radiologist", PRIVILEGES, "orders.yaml", "control/InteleWorklist.cfg")) {
            StandInSession.waitFor(() -> labels(login).contains("Overview (5)"));
            // A theme activated while the worklist shows colours its date cells too, not the old theme's
            final TodoTable table = StandInSession.find(login.session.getSearchFrame(), TodoTable.class, null);
            StandInSession.waitFor(() -> table.getRowCount() > 0);
            EventQueue.invokeAndWait(() -> {
                table.clearSelection();
                int column = 0;
                while (!(table.getCellRenderer(0, column) instanceof StudyDateCellRenderer)) {
                    column++;
                }
                table.prepareRenderer(table.getCellRenderer(0, column), 0, column);
                ThemeUtils.installTheme(MetalThemeFactoryTheme.CLASSIC);
                try {
                    assertEquals(table.getBackground(), table.prepareRenderer(table.getCellRenderer(0, column), 0, column).getBackground());
                } finally {
                    ThemeUtils.installTheme(MetalThemeFactoryTheme.DARK);
                }
            });
            // Either order of a patient previews the patient's orders as the patient's own, without a candidate's header
            final JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, table);
            final TodoTable overview = StandInSession.find((Container) tabs.getComponentAt(tabs.getTabCount() - 1), TodoTable.class, null);
            for (final String accession : new String[] {"A1001", "A1004"}) {
                EventQueue.invokeAndWait(() -> {
                    for (int row = 0; row < overview.getRowCount(); row++) {
                        if (accession.equals(overview.getModel().getWorklistOrder(overview.convertRowIndexToModel(row)).getAccessionNumber())) {
                            overview.setRowSelectionInterval(row, row);
                        }
                    }
                });
                StandInSession.waitFor(() -> {
                    final PatientOrderTable orders = StandInSession.find(login.session.getSearchFrame(), PatientOrderTable.class, null);
                    return orders != null && orders.getSelectedItem() != null && accession.equals(((WorklistOrder) orders.getSelectedItem()).getAccessionNumber());
                });
                assertNull(StandInSession.find(login.session.getSearchFrame(), AbstractButton.class, "Same Patient"), accession);
            }
        }
    }

    @Test
    void aRefreshKeepsTheSelectedOrderSelectedWithoutADeselectBetween() throws Exception {
        try (StandInSession login = new StandInSession("radiologist", PRIVILEGES, "orders.yaml", "control/InteleWorklist.cfg")) {
            final TodoTable table = StandInSession.find(login.session.getSearchFrame(), TodoTable.class, null);
            final Container tab = SwingUtilities.getAncestorOfClass(JScrollPane.class, table).getParent();
            final JButton refresh = StandInSession.find(StandInSession.find(tab, StatusPanel.class, null), JButton.class, null);
            StandInSession.waitFor(() -> table.getRowCount() > 0 && refresh.isEnabled());
            // The selections that the worklist's own listener acts on: the order selected, or null when none is
            final List<String> selections = new CopyOnWriteArrayList<String>();
            final String[] accession = new String[1];
            EventQueue.invokeAndWait(() -> {
                table.setRowSelectionInterval(0, 0);
                accession[0] = table.getModel().getWorklistOrder(table.convertRowIndexToModel(0)).getAccessionNumber();
                table.getSelectionModel().addListSelectionListener(e -> {
                    if (!e.getValueIsAdjusting() && !table.getSelectionIsAdjusting()) {
                        selections.add(table.getSelectedRow() < 0 ? null
                            : table.getModel().getWorklistOrder(table.convertRowIndexToModel(table.getSelectedRow())).getAccessionNumber());
                    }
                });
                refresh.doClick();
            });
            StandInSession.waitFor(() -> !selections.isEmpty());
            EventQueue.invokeAndWait(() -> { });
            assertEquals(Collections.singletonList(accession[0]), selections);
        }
    }

    @Test
    void theToSignTabListsTheTranscribedReportsUntilTheyAreSigned() throws Exception {
        try (StandInSession login = new StandInSession("radiologist", PRIVILEGES, "orders.yaml", "control/InteleWorklist.cfg")) {
            StandInSession.waitFor(() -> labels(login).contains("To Sign (1)"));
            // The selected report comes from the server, then its Sign button signs it
            EventQueue.invokeAndWait(() -> StandInSession.find(login.session.getSearchFrame(), ToSignTable.class, null).getSelectionModel().setSelectionInterval(0, 0));
            StandInSession.waitFor(() -> StandInSession.find(login.session.getSearchFrame(), AbstractButton.class, "Sign").isEnabled());
            // The report shows from its top at a useful height, not a line high at its end
            EventQueue.invokeAndWait(() -> {
                final Container tab = SwingUtilities.getAncestorOfClass(JSplitPane.class, StandInSession.find(login.session.getSearchFrame(), ToSignTable.class, null));
                tab.setSize(1000, 700);
                tab.validate();
                final JEditorPane report = StandInSession.find(tab, JEditorPane.class, null);
                assertEquals(0, report.getCaretPosition());
                assertTrue(report.getVisibleRect().height > 100);
                // in the theme's text colour, not HTML's black
                final HTMLDocument document = (HTMLDocument) report.getDocument();
                assertEquals(report.getForeground(), document.getStyleSheet().getForeground(document.getStyleSheet().getRule("body")));
                // the order's labels stand out from the preview's background
                final JLabel accession = label(tab, "Accession Number: ");
                assertTrue(Math.abs(accession.getForeground().getGreen() - ColoredMetalTheme.getPreviewPaneBackgroundColor().getGreen()) > 64);
                // and keep the accession number unboxed when the look and feel is updated, as a live theme switch does
                SwingUtilities.updateComponentTreeUI(tab);
                assertEquals(new Insets(0, 0, 0, 0), StandInSession.find(accession.getParent().getParent().getParent(), JScrollPane.class, null).getInsets());
            });
            // the look and feel's update, whose style change the document reports later, is no edit: nothing to save at closing
            EventQueue.invokeAndWait(() -> assertTrue(login.session.getClosingMetadata().isEmpty()));
            EventQueue.invokeAndWait(() -> StandInSession.find(login.session.getSearchFrame(), AbstractButton.class, "Sign").doClick());
            StandInSession.waitFor(() -> labels(login).contains("To Sign (0)"));
            assertEquals(0, SigningStatusClient.createSigningClient1(new URL(login.baseUrl), "radiologist",
                login.session.getSessionId()).getSigningCount());
        }
    }

    @Test
    void theToSignListRestoresTheColumnWidthsItSaved() throws Exception {
        try (StandInSession login = new StandInSession("radiologist", PRIVILEGES, "orders.yaml", "control/InteleWorklist.cfg")) {
            final ToSignTable table = StandInSession.find(login.session.getSearchFrame(), ToSignTable.class, null);
            final int[] widths = new int[1];
            EventQueue.invokeAndWait(() -> {
                // A list wider than its columns ask for stretches them; the widths saved stay those asked for
                final Container list = SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
                list.setSize(table.getPreferredSize().width + 300, 300);
                list.validate();
                widths[0] = preferredWidths(table);
                table.savePreferences();
            });
            EventQueue.invokeAndWait(() -> table.loadPreferences(new LinkedHashMap(), new LinkedHashMap()));
            EventQueue.invokeAndWait(() -> assertEquals(widths[0], preferredWidths(table)));
        }
    }

    private static int preferredWidths(final ToSignTable table) {
        int width = 0;
        for (final Object column : table.getColumns()) {
            width += ((TableColumn) column).getPreferredWidth();
        }
        return width;
    }

    /** The texts of the labels of the session's search window, its tab headers' among them. */
    private static List<String> labels(final StandInSession login) {
        final List<String> labels = new ArrayList<String>();
        collectLabels(login.session.getSearchFrame(), labels);
        return labels;
    }

    private static JLabel label(final Container container, final String text) {
        for (final Component child : container.getComponents()) {
            final JLabel found = child instanceof JLabel && text.equals(((JLabel) child).getText()) ? (JLabel) child
                    : child instanceof Container ? label((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collectLabels(final Container container, final List<String> labels) {
        for (final Component child : container.getComponents()) {
            if (child instanceof JLabel) {
                labels.add(((JLabel) child).getText());
            } else if (child instanceof Container) {
                collectLabels((Container) child, labels);
            }
        }
    }
}
