package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.teachingfile.TeachingFileServices;

import GuiUtilities.Util.ConstrainedTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

/**
 * Teaching files, as the example radiologist (the example data's privileges) finds them, logged in
 * to the image server's stand-in with the example teaching files: the search tool's Teaching Case
 * tab finds an example case by its criteria (and none for a criterion that no case meets) and
 * opens it, its frame shown and its series load going up to the wavelet server's refused
 * connection, and the case table's pop-up deletes the selected case; the Teaching
 * Collection tab lists the collections; Tools, Create Teaching Collection makes one, which the
 * collection table's Delete selected collections deletes again; and a case sent from the teaching
 * case editor (Tools, Show Teaching Case Editor) reaches the stand-in.
 */
class TeachingFilesTest {

    /** The example brain MR's series, CASE-2's. */
    private static final String CASE_2_SERIES = "2.25.110684673451638656148350173479206991765";

    private static final String[] EXAMPLE_FILES = {"teachingfiles/search.yaml", "teachingfiles/cases/CASE-1.yaml",
        "teachingfiles/cases/CASE-2.yaml", "teachingfiles/collections/COLL-1.yaml", "dicom/A1001-1-1.dcm", "dicom/A1001-1-2.dcm",
        "dicom/A1001-2-1.dcm", "dicom/A1002-1-1.dcm", "dicom/A1002-1-2.dcm"};

    @Test
    void findsAnExampleCaseByItsCriteriaAndNoneForANoMatch() throws Exception {
        try (StandInSession standIn = exampleRadiologist()) {
            final TeachingCaseSearchPanel cases = tabs(standIn).getCaseSearchPanel();
            search(cases, "Anatomy", "chest");
            StandInSession.waitFor(() -> !rows(cases).isEmpty());
            // Of the example cases, only CASE-1 matches "chest" in Anatomy.
            assertEquals(List.of("CASE-1"), caseIds(rows(cases)));

            // The match that the panel sends for a criterion that no case meets finds none
            final SearchResult none = (SearchResult) new SearchWorker(standIn.session, MatchValidator.buildMatch(new Term[] {
                new Term("Anatomy", Operator.CONTAINSALL, "fracture")})).call();
            // No match gives an empty list, not null.
            assertEquals(Collections.emptyList(), none.getCases());
        }
    }

    @Test
    void opensACaseUpToTheWaveletConnection() throws Exception {
        try (StandInSession standIn = exampleRadiologist()) {
            // Cleared first, so the check below sees only this test's messages.
            SwingUtilities.invokeAndWait(() -> ErrorLogger.getInstance().clearMessages());
            final TeachingCaseSearchPanel cases = tabs(standIn).getCaseSearchPanel();
            search(cases, "Keywords", "brain");
            StandInSession.waitFor(() -> !rows(cases).isEmpty());
            // Keywords "brain" finds the single case whose series is CASE_2_SERIES.
            popupItem(cases.getMasterDetailPanel().getMasterTable(), TeachingFileSearchPane.VIEW_SELECTED_CASE_LABEL);

            // the case's series, located on the stand-in's host, are shown in the case frame and
            // asked of the wavelet server there, whose refused connection the error list tells
            // (their location did not fail)
            OpenStudyTest.waitForRefusedWaveletConnection();
            final CaseModel caseModel = standIn.session.getService(CaseModel.class);
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(caseModel.getPrimaryFrame().isShowing());
                // No logged message mentions series location, so locating the series did not fail.
                for (final Iterator i = ErrorLogger.getInstance().getMessages(); i.hasNext();) {
                    assertFalse(((TimestampedMessage) i.next()).format().contains("series location"));
                }
            });
            // located (the stand-in's host), not loaded
            final SessionSeries series = (SessionSeries) standIn.session.getSeriesSet().getSeriesForUids(List.of(CASE_2_SERIES)).iterator().next();
            assertEquals("127.0.0.1", ((PacsSeriesLocation) series.getLocation()).getHost());
            assertFalse(series.isLoaded());

            // the case frame's Close Window leaves the main frame the session's only viewer
            SwingUtilities.invokeAndWait(() -> StandInSession.find(caseModel.getPrimaryFrame().getJMenuBar(), AbstractButton.class,
                "Close Window").doClick());
            assertEquals(Set.of(standIn.frame()), standIn.session.getViewers());
            // and the case opens again in a case frame
            popupItem(cases.getMasterDetailPanel().getMasterTable(), TeachingFileSearchPane.VIEW_SELECTED_CASE_LABEL);
            // Any other showing Viewer is the reopened case frame.
            StandInSession.waitFor(() -> List.of(Window.getWindows()).stream().anyMatch(w -> w instanceof Viewer && w != standIn.frame() && w.isShowing()));
        }
    }

    @Test
    void theCaseTablesPopUpDeletesTheSelectedCase() throws Exception {
        try (StandInSession standIn = exampleRadiologist()) {
            final TeachingCaseSearchPanel cases = tabs(standIn).getCaseSearchPanel();
            search(cases, "Keywords", "brain");
            StandInSession.waitFor(() -> !rows(cases).isEmpty());
            popupItem(cases.getMasterDetailPanel().getMasterTable(), TeachingCaseMenuActions.DELETE_CASES_COMMAND);
            // Deleting asks for confirmation first.
            final AbstractButton yes = StandInSession.findShowing(AbstractButton.class, "Yes");
            SwingUtilities.invokeAndWait(yes::doClick);
            final File deleted = new File(standIn.dataFolder, "teachingfiles/cases/CASE-2.yaml");
            // Both the case's file and its table row must go.
            StandInSession.waitFor(() -> !deleted.exists() && rows(cases).isEmpty());
        }
    }

    @Test
    void listsTheCollectionsAndMakesOneAndDeletesItAgain() throws Exception {
        try (StandInSession standIn = exampleRadiologist()) {
            final TeachingCollectionSearchPanel collections = tabs(standIn).getCollectionSearchPanel();
            // An empty description criterion lists every collection.
            search(collections, "Description", "");
            StandInSession.waitFor(() -> !rows(collections).isEmpty());
            assertEquals("COLL-1", ((TeachingCollection) rows(collections).get(0)).getCollectionId());
            // The example data has only COLL-1.
            assertEquals(1, rows(collections).size());

            // invokeLater keeps the test thread free to find the dialog that the click opens.
            SwingUtilities.invokeLater(() -> standIn.menuItem("Create Teaching Collection").doClick());
            final JButton create = StandInSession.findShowing(JButton.class, "Create");
            SwingUtilities.invokeAndWait(() -> {
                StandInSession.find(SwingUtilities.getWindowAncestor(create), JTextField.class, null).setText("Head and neck");
                create.doClick();
            });
            // This is the next id after COLL-1.
            final File made = new File(standIn.dataFolder, "teachingfiles/collections/COLL-2.yaml");
            StandInSession.waitFor(made::isFile);

            // Searching "head" finds the new collection, so the typed text became its description.
            search(collections, "Description", "head");
            StandInSession.waitFor(() -> !rows(collections).isEmpty());
            assertEquals("COLL-2", ((TeachingCollection) rows(collections).get(0)).getCollectionId());
            popupItem(collections.getMasterDetailPanel().getMasterTable(), TeachingCaseMenuActions.DELETE_COLLECTIONS_COMMAND);
            final AbstractButton yes = StandInSession.findShowing(AbstractButton.class, "Yes");
            SwingUtilities.invokeAndWait(yes::doClick);
            // Both the file and the row must go.
            StandInSession.waitFor(() -> !made.exists() && rows(collections).isEmpty());
        }
    }

    @Test
    void anEditedCollectionsRowShowsItsNewDescription() throws Exception {
        try (StandInSession standIn = exampleRadiologist()) {
            final TeachingCollectionSearchPanel collections = tabs(standIn).getCollectionSearchPanel();
            search(collections, "Description", "");
            StandInSession.waitFor(() -> !rows(collections).isEmpty());
            final JTable table = collections.getMasterDetailPanel().getMasterTable();
            // The same pop-up route as for cases, with the item's visible label.
            popupItem(table, "Edit selected collection");
            final JButton save = StandInSession.findShowing(JButton.class, "Save");
            // COLL-1's public case may stay in it made private: no warning that cases leave it
            SwingUtilities.invokeLater(() -> StandInSession.find(SwingUtilities.getWindowAncestor(save), JRadioButton.class, "Private").doClick());
            SwingUtilities.invokeAndWait(() -> {
                for (final Window window : Window.getWindows()) {
                    // No window with a Confirm change button may be showing.
                    assertFalse(window.isShowing() && StandInSession.find(window, JButton.class, "Confirm change") != null);
                }
                StandInSession.find(SwingUtilities.getWindowAncestor(save), JTextField.class, null).setText("Chest and lungs");
                save.doClick();
            });
            // the row shows the saved description without a new search
            StandInSession.waitFor(() -> !save.isShowing());
            // Column 1 holds the description.
            SwingUtilities.invokeAndWait(() -> assertEquals("Chest and lungs", table.getValueAt(0, 1)));
        }
    }

    @Test
    void aCaseSentFromTheEditorReachesTheStandIn() throws Exception {
        try (StandInSession standIn = exampleRadiologist()) {
            SwingUtilities.invokeAndWait(() -> standIn.menuItem("Show Teaching Case Editor").doClick());
            final CaseEditorWindow editor = standIn.session.getService(TeachingFileModule.class).getPanel();
            StandInSession.waitFor(editor::isShowing);
            SwingUtilities.invokeAndWait(() -> {
                // the case's details show whole above its collections: the description field first
                final ConstrainedTextField description = StandInSession.find(editor, ConstrainedTextField.class, null);
                // A visible height equal to the preferred height means the field is shown whole,
                // not clipped.
                assertEquals(description.getPreferredSize().height, description.getVisibleRect().height);
                // a theme switch reaches the titled borders: their titles take the new theme's colour
                final Object groupColor = UIManager.get("Group.Font.Color");
                UIManager.put("Group.Font.Color", Color.RED);
                SwingUtilities.updateComponentTreeUI(editor);
                UIManager.put("Group.Font.Color", groupColor);
                for (final JComponent titled : List.of((JComponent) description.getParent(), StandInSession.find(editor, CaseCollectionsPanel.class, null))) {
                    // The title sits on the inside border of each compound border.
                    assertEquals(Color.RED, ((TitledBorder) ((CompoundBorder) titled.getBorder()).getInsideBorder()).getTitleColor());
                }
                description.setText("Lung nodule");
                // what the editor's Send Teaching Case Image(s) to PACS does (its images need
                // loaded series: without any, the case is sent alone)
                editor.getTeachingCaseController().savePresentationStates(false);
            });
            // This is the next case id after CASE-1 and CASE-2.
            final File sent = new File(standIn.dataFolder, "teachingfiles/cases/CASE-3.yaml");
            StandInSession.waitFor(sent::isFile);
            assertTrue(Files.readString(sent.toPath()).contains("Description: Lung nodule"));
        }
    }

    /** The example radiologist, with the example data's privileges, logged in to the example teaching files. */
    private static StandInSession exampleRadiologist() throws Exception {
        final Properties users = new Properties();
        // The path is relative to the working directory, so the tests must run from the folder
        // that holds stubs.
        try (InputStream in = new FileInputStream("stubs/imageserver/data/users.properties")) {
            users.load(in);
        }
        final StandInSession standIn = new StandInSession("radiologist", users.getProperty("radiologist.privileges"), EXAMPLE_FILES);
        // The Search Frame must be showing before its tabs are looked up.
        SwingUtilities.invokeAndWait(() -> standIn.menuItem("Search Frame").doClick());
        StandInSession.waitFor(standIn.session.getSearchFrame()::isShowing);
        return standIn;
    }

    private static SearchTabs tabs(final StandInSession standIn) {
        return TeachingCaseMenuActions.getFrameExtender(standIn.session.getSearchFrame());
    }

    /** Types the value into the query panel's field of the attribute and searches. */
    private static void search(final TeachingFileSearchPane pane, final String attribute, final String value) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, pane)).setSelectedComponent(pane);
            // each row of the query panel: the attribute's label, its operator and its value
            final JLabel label = find(pane, attribute);
            ((JTextField) label.getParent().getComponent(indexOf(label.getParent(), label) + 2)).setText(value);
            // The lookup relies on the row's component order; an attribute with no label makes
            // find return null and the cast line fail.
            StandInSession.find(pane, JButton.class, "Search").doClick();
        });
    }

    private static JLabel find(final Container container, final String text) {
        for (final Component child : container.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())) {
                return (JLabel) child;
            }
            if (child instanceof Container) {
                final JLabel found = find((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // The search is depth-first and returns null when no label in the tree has the text.
        return null;
    }

    private static int indexOf(final Container container, final Component child) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            if (container.getComponent(i) == child) {
                return i;
            }
        }
        // Returns -1 when the component is not a direct child.
        return -1;
    }

    private static List rows(final TeachingFileSearchPane pane) throws Exception {
        final List[] rows = new List[1];
        // Copied on the event thread, so the test thread reads a fixed snapshot.
        SwingUtilities.invokeAndWait(() -> rows[0] = new ArrayList(pane.getMasterDetailPanel().getMasterRows()));
        return rows[0];
    }

    private static List<String> caseIds(final List cases) {
        return TeachingCase.getCaseIds(cases);
    }

    /** Opens the table's pop-up on its first row, as a right click does, and chooses the item. */
    private static void popupItem(final JTable table, final String item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            final java.awt.Rectangle row = table.getCellRect(0, 0, true);
            // A button 3 press, flagged as a pop-up trigger, 5 pixels inside the first row's first
            // cell. The table must have a first row.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK,
                row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        final JMenuItem menuItem = StandInSession.findShowing(JMenuItem.class, item);
        // invokeLater, since the item may open a dialog that the caller then looks for.
        SwingUtilities.invokeLater(menuItem::doClick);
    }

    /** The case search that the search panel runs, through the program's teaching file client. */
    private static final class SearchWorker extends TeachingFileWorker {
        private final DataModels.SearchFramework.Match match;

        SearchWorker(final ProtocolRepository session, final DataModels.SearchFramework.Match match) {
            super(session);
            this.match = match;
        }

        @Override
        public Object execute(final TeachingFileServices services) throws Exception {
            return services.searchCases(match);
        }

        /**
         * The handlers stay empty because the result is taken from call.
         */
        @Override
        public void handleCancel() {
        }

        @Override
        public void handleSuccess(final Object result) {
        }

        @Override
        public void handleException(final Exception e) {
        }
    }
}
