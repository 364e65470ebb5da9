/*
 * Loads a report viewer document from a temporary file through RisDataClient. The document holds
 * three orders; only A1 and A2 pass the test's filter. The tests check which order the viewer
 * opens on and what the filtered order table shows. They also check that choosing another row
 * switches the displayed report, and that the order table model sorts by date either way. The
 * Swing components are found by walking the viewer's component tree, so the viewer is only
 * constructed, never shown.
 */
package DrariNix.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.JTable;

import org.apache.commons.collections.Predicate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syrobex.lib.logging.Debug;

import DrariNix.Export.ExportConfiguration;
import DrariNix.Preferences.ReportViewerPreferenceProvider;
import DrariNix.RisDataClient.RisDataClient;
import GartaTro.OrderHeader;

class ReportViewerTest {

    @TempDir
    Path dir;

    private static String order(String accession, String date) {
        // The pacsKey is "K" plus the accession, matching the pacsKey of the Order holding that
        // accession's report.
        return "<OrderHeader pacsKey=\"K" + accession + "\" accession=\"" + accession + "\"><modality>CT</modality><status>FINAL</status>"
            + "<studyDate>" + date + "</studyDate><description>CT HEAD</description></OrderHeader>";
    }

    private GartaTro.ReportViewer load() throws Exception {
        String xml = "<?xml version=\"1.0\"?>\n<ReportViewer schemaVersionMajor=\"2\" schemaVersionMinor=\"4\"><Status><statusCode>OK</statusCode></Status>"
            + "<ReportViewerHeader iheMode=\"false\"><Patient id=\"P7\"><name>DOE^JANE</name><sex>F</sex><birthDate>1960-02-29</birthDate></Patient>"
            + "<OrderHeaderList numberOfOrderHeaders=\"3\" studyDateLabel=\"Study date\">" + order("A1", "2020-05-01") + order("A2", "2021-06-02")
            + order("B9", "2019-01-01") + "</OrderHeaderList></ReportViewerHeader>"
            + "<OrderList numberOfOrders=\"3\"><Order pacsKey=\"KA1\" accession=\"A1\"><report>First report.</report><history>None</history><impression>None</impression></Order>"
            + "<Order pacsKey=\"KA2\" accession=\"A2\"><report>Second report.</report><history>None</history><impression>None</impression></Order>"
            + "<Order pacsKey=\"KB9\" accession=\"B9\"><report>Other patient.</report><history>None</history><impression>None</impression></Order></OrderList></ReportViewer>";
        File file = dir.resolve("reports.xml").toFile();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // The accession in the query string chooses the order the viewer opens on.
        return (GartaTro.ReportViewer) new RisDataClient(file.toURI().toURL().toExternalForm() + "?accession=A2", new Debug()).getReportData();
    }

    /**
     * Walks the tree depth-first, parent before children, so found lists components in tree order
     * and tests take the first match.
     */
    private static void collect(Component c, Class type, List found) {
        if (type.isInstance(c)) {
            found.add(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, found);
            }
        }
    }

    @Test
    void opensOnTheOrderOfTheAccessionAndListsTheFilteredOrders() throws Exception {
        // Leaves out B9, so only A1 and A2 remain.
        Predicate notB = o -> !((OrderHeader) o).getAccession().startsWith("B");
        // "A2" is the accession to open on. Arguments the test does not need are passed as null.
        ReportViewer viewer = new ReportViewer(null, load(), null, null, "A2", null, new Preferences(), null, null,
            new ExportConfiguration(), null, notB, Collections.EMPTY_MAP, new Debug(), Locale.CANADA);

        assertEquals("A2", viewer.getExamIdForUpdate());
        // The filter applies to the order map as well as the table.
        assertEquals(2, viewer.getOrderMap().size());
        List panes = new ArrayList();
        collect(viewer, JEditorPane.class, panes);
        // The first editor pane shows the opening order's report.
        assertTrue(((JEditorPane) panes.get(0)).getText().contains("Second report."));
        List tables = new ArrayList();
        collect(viewer, JTable.class, tables);
        JTable table = (JTable) tables.get(0);
        assertEquals(2, table.getRowCount());
        // The table opens with the A2 row selected.
        assertEquals("A2", table.getValueAt(table.getSelectedRow(), ListOfOrdersPaneOrderListTableModel.ACCESSION_COLUMN));

        // Selecting the other order shows its report.
        table.setRowSelectionInterval(1 - table.getSelectedRow(), 1 - table.getSelectedRow());
        assertTrue(((JEditorPane) panes.get(0)).getText().contains("First report."));
    }

    @Test
    void ordersSortByDateEitherWay() throws Exception {
        GartaTro.ReportViewer data = load();
        ListOfOrdersPaneOrderListTableModel model = new ListOfOrdersPaneOrderListTableModel(
            data.getReportViewerHeader().getOrderHeaderList().getOrderHeaderList(), h -> h.getStatus(), "Study date");
        // Ascending by date puts the 2019 order (B9) first and the 2021 order (A2) last.
        model.sort(ListOfOrdersPaneOrderListTableModel.DATE_COLUMN, true);
        assertEquals("B9", model.getOrderHeader(0).getAccession());
        assertEquals("A2", model.getOrderHeader(2).getAccession());
        model.sort(ListOfOrdersPaneOrderListTableModel.DATE_COLUMN, false);
        assertEquals("A2", model.getOrderHeader(0).getAccession());
        // The column name comes from the label passed to the constructor.
        assertEquals("Study date", model.getColumnName(0));
        // The date is shown as yyyy-MM-dd.
        assertEquals("2021-06-02", model.getValueAt(0, ListOfOrdersPaneOrderListTableModel.DATE_COLUMN));
    }

    @Test
    void theExportedReportKeepsItsAccentedLetters() {
        // LocalReportExporter writes the report's text as HtmlWorkerFixer gives it back.
        assertTrue(DrariNix.Export.HtmlWorkerFixer.fixHtml("<p>Caf\u00e9 \u2013 ok</p>").contains("Caf\u00e9 \u2013 ok"));
    }

    /** Preferences held in memory. */
    private static class Preferences implements ReportViewerPreferenceProvider {
        private boolean mSplitView;
        private List mColumns = new ArrayList();
        public double getMainWindowX() { return 0; }
        public void setMainWindowX(double d) { }
        public double getMainWindowY() { return 0; }
        public void setMainWindowY(double d) { }
        public double getMainWindowWidth() { return 0; }
        public void setMainWindowWidth(double d) { }
        public double getMainWindowHeight() { return 0; }
        public void setMainWindowHeight(double d) { }
        public boolean isAlwaysOnTop() { return false; }
        public void setAlwaysOnTop(boolean b) { }
        public boolean isSplitView() { return mSplitView; }
        public void setSplitView(boolean b) { mSplitView = b; }
        public double getMainDividerLocation() { return 0.5; }
        public void setMainDividerLocation(double d) { }
        public double getDivider1Location() { return 0.5; }
        public void setDivider1Location(double d) { }
        public double getDivider2Location() { return 0.5; }
        public void setDivider2Location(double d) { }
        public void setListOfOrdersColumnPreferences(List l) { mColumns = l; }
        public List getListOfOrdersColumnPreferences() { return mColumns; }
    }
}
