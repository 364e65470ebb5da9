/*
 * Tests the transcriptionist's screens in a tabbed frame built from the transcription feature,
 * over an image server that runs on a temporary copy of selected example files. Setup creates the
 * feature's command part for a session that returns that part only for the feature itself, then
 * adds the feature's tabs to a shown JFrame. Each test opens a dictation by double-clicking its
 * row in the worklist table, which becomes a new tab. It then works the screen through components
 * found by recursive searches over the component tree. Clicks that open modal dialogs are posted
 * with invokeLater, so the test thread stays free to find and press the dialog's buttons. Teardown
 * releases the part and disposes the frame on the event thread, then stops the server.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import UserXml.ObjectFactory;
import UserXml.XmlUser;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.twl.workflow.transcription.TranscriptionPanel;

import imageserver.ImageServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The transcriptionist's screen of a dictation, opened from the transcriptionist worklist of a session (the
 * feature's tab) on the image server's stand-in with the example orders, templates, quick texts and word list: a
 * template and a quick text are inserted, the spell check marks a word that the list does not hold; an addendum
 * shows the lines of the original report; a typed transcription's tab, closed, asks, and Send Report sends it, as
 * Log Out's question does.
 */
class TranscriptionScreenTest {

    /**
     * JUnit gives each test a fresh directory, so the server sees only the files copied into it
     * and changes don't carry over between tests.
     */
    @TempDir
    File mData;

    private HttpServer mServer;
    private HelpController mPart;
    private JFrame mFrame;
    private JTabbedPane mTabs;

    @BeforeEach
    void openTheWorklist() throws Exception {
        // Only these files are copied, so the worklist holds the dictations, templates, quick
        // texts and word list they define.
        for (String name : new String[] {"orders.yaml", "control/TranscriptionistWorklist.cfg", "audio/A1004-1.mp3", "audio/A1006-1.mp3",
                "transcription/dictionary/en_US.txt", "transcription/templates/chest.properties", "transcription/templates/ct-head.properties",
                "transcription/quicktexts/normal-chest.properties", "transcription/quicktexts/no-change.properties"}) {
            // Files.copy does not create missing directories, so each parent is made first.
            new File(mData, name).getParentFile().mkdirs();
            Files.copy(new File("stubs/imageserver/data", name).toPath(), new File(mData, name).toPath());
        }
        mServer = ImageServer.start(mData, 0);
        final TemplateMenuController feature = new TemplateMenuController();
        // The one-element array lets the session's override return the part, which is created only
        // after the session exists.
        final HelpController[] part = new HelpController[1];
        final ProtocolRepository session = new ProtocolRepository(new URL("http://localhost:" + mServer.getAddress().getPort() + "/"), false) {
            @Override
            public HelpController getHandlerFor(ToolPlugin plugin) {
                // The plugin is compared by identity: only this feature gets the part, and any
                // other plugin gets null.
                return plugin == feature ? part[0] : null;
            }
        };
        session.setUser(transcriptionist());
        session.setSessionId("session");
        session.setServerName("localhost");
        mPart = part[0] = feature.createCommand(session);
        SwingUtilities.invokeAndWait(() -> {
            mTabs = new JTabbedPane();
            // The view's source provides the session, the window name "Search" and a setUpContent
            // that does nothing.
            feature.createView(new HelpSource() {
                @Override
                public ProtocolRepository getContext() {
                    return session;
                }

                @Override
                public String getWindowName() {
                    return "Search";
                }

                @Override
                public void setUpContent() {
                }
            }).addTabs(DialogType.SEARCH_FRAME, mTabs);
            mFrame = new JFrame();
            mFrame.add(mTabs);
            // The frame is sized and shown so that components get real sizes and count as showing,
            // which the popup and dialog lookups need.
            mFrame.setSize(1000, 800);
            mFrame.setVisible(true);
        });
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The part is released on the event thread before the frame goes.
            mPart.release();
            mFrame.dispose();
        });
        mServer.stop(0);
    }

    @Test
    void aTemplateAndAQuickTextAreInsertedAndAnUnknownWordIsMarked() throws Exception {
        // the worklist fetches its templates as it opens; a screen lists those that have come by then
        final Object worklist = ((TemplateManagerHost) mPart).getManager();
        // The private persister field is read by reflection, so the test can wait until the
        // templates have arrived before opening a screen.
        final Field templatesFetched = worklist.getClass().getDeclaredField("mTemplatePersister");
        templatesFetched.setAccessible(true);
        StandInSession.waitFor(() -> ((CachingPersister) templatesFetched.get(worklist)).hasFetchedContent());
        final TranscriptionPanel panel = open("Doe");
        // The editable text area is the editor; other text areas on the screen are read-only.
        final JTextArea editor = textArea(panel, true);
        // the templates are listed once the service has answered
        final JComboBox templates = StandInSession.find(panel, JComboBox.class, null);
        // Each poll reads the combo box on the event thread and passes the answer out through a
        // boolean array.
        StandInSession.waitFor(() -> {
            final boolean[] listed = new boolean[1];
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < templates.getItemCount(); i++) {
                    listed[0] |= String.valueOf(templates.getItemAt(i)).contains("Chest X-ray");
                }
            });
            return listed[0];
        });
        SwingUtilities.invokeAndWait(() -> {
            // The matching item is selected while the popup is open, as a user would select it; if
            // several items match, the last one wins.
            templates.showPopup();
            for (int i = 0; i < templates.getItemCount(); i++) {
                if (String.valueOf(templates.getItemAt(i)).contains("Chest X-ray")) {
                    templates.setSelectedIndex(i);
                }
            }
            templates.hidePopup();
        });
        StandInSession.waitFor(() -> editor.getText().startsWith("<b>CHEST 2 VIEWS</b>\n\nFINDINGS: "));

        SwingUtilities.invokeAndWait(() -> {
            // The caret goes right after "FINDINGS: "; if that text starts at index 20, the caret
            // is placed at 30.
            editor.setCaretPosition(editor.getText().indexOf("FINDINGS: ") + "FINDINGS: ".length());
            final AbstractButton quickTexts = quickTextButton(panel);
            // Only a press is sent, at (2, 2) inside the button, and it opens the quick-text menu.
            quickTexts.dispatchEvent(new MouseEvent(quickTexts, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false,
                    MouseEvent.BUTTON1));
        });
        // The menu item is found among components that are showing, which is why the popup had to
        // open first.
        final JMenuItem normalChest = StandInSession.findShowing(JMenuItem.class, "Normal chest");
        SwingUtilities.invokeAndWait(() -> normalChest.doClick());
        // The editor's text is the failure message, so a failed insertion shows what was written
        // instead.
        assertTrue(editor.getText().contains("FINDINGS: The lungs are clear. No pleural effusion or pneumothorax."), editor.getText());

        // The appended line holds "hart", a word the copied word list doesn't contain.
        SwingUtilities.invokeAndWait(() -> editor.append("\nThe hart is normal."));
        // Equality with a one-word list means exactly one highlight, and it covers "hart".
        StandInSession.waitFor(() -> marked(editor).equals(List.of("hart")));
        // a theme's change (a profile activated) keeps the marks
        SwingUtilities.invokeAndWait(() -> SwingUtilities.updateComponentTreeUI(panel));
        StandInSession.waitFor(() -> marked(editor).equals(List.of("hart")));
    }

    @Test
    void anAddendumShowsTheLinesOfTheOriginalReport() throws Exception {
        final TranscriptionPanel panel = open("Roe");
        // The split pane's top component is a scroll pane whose view is the read-only text of the
        // original report.
        final JTextArea original = (JTextArea) ((JScrollPane) StandInSession.find(panel, JSplitPane.class, null).getTopComponent())
                .getViewport().getView();
        StandInSession.waitFor(() -> original.getText().startsWith("MR KNEE LEFT\n"));
        // validate lays out the screen with its text, so the sizes measured below are current.
        SwingUtilities.invokeAndWait(() -> panel.validate());

        // The original report must keep all six of its lines.
        assertEquals(6, original.getLineCount());
        assertTrue(labels(panel).contains("Dictated By: "), labels(panel).toString());
        final JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, original);
        // A viewport at least as tall as the text's preferred height shows every line without
        // scrolling.
        assertTrue(scroll.getViewport().getExtentSize().height >= original.getPreferredSize().height,
                scroll.getViewport().getExtentSize() + " shows less than " + original.getPreferredSize());
    }

    @Test
    void closingATypedTranscriptionAsksAndSendsTheReport() throws Exception {
        final TranscriptionPanel panel = open("Doe");
        // The worklist is the component of the first tab.
        final JTable table = StandInSession.find((Container) mTabs.getComponentAt(0), JTable.class, null);
        // the worklist shows the patient's age only when chosen
        assertTrue(Collections.list(table.getColumnModel().getColumns()).stream().noneMatch(c -> "Patient Age".equals(c.getHeaderValue())));
        // the opened screen takes the keys in its editor
        StandInSession.waitFor(() -> mFrame.getMostRecentFocusOwner() == textArea(panel, true));
        // The editor must hold focus before typing, so that the text is set into the screen the
        // user sees.
        SwingUtilities.invokeAndWait(() -> textArea(panel, true).setText("No acute findings."));
        // the tab's close button asks (a modal question) before the tab goes
        final JButton close = StandInSession.find((Container) mTabs.getTabComponentAt(mTabs.indexOfComponent(panel)), JButton.class, null);
        // The question is modal, so the click is posted with invokeLater; invokeAndWait would not
        // return while the dialog is open.
        SwingUtilities.invokeLater(close::doClick);
        final JButton send = StandInSession.findShowing(JButton.class, "Send Report");
        // Send Report closes the dialog, so it too is posted and the test waits for the outcome.
        SwingUtilities.invokeLater(send::doClick);
        // indexOfComponent returns -1 once the screen's tab has been removed.
        StandInSession.waitFor(() -> mTabs.indexOfComponent(panel) == -1);
        // the sent dictation is transcribed: it leaves the worklist
        StandInSession.waitFor(() -> table.getRowCount() == 1);
    }

    @Test
    void logOutsQuestionSendsATypedTranscription() throws Exception {
        final TranscriptionPanel panel = open("Doe");
        final JTable table = StandInSession.find((Container) mTabs.getComponentAt(0), JTable.class, null);
        SwingUtilities.invokeAndWait(() -> textArea(panel, true).setText("No acute findings."));
        // Log Out asks the session's closing questions (SwitchUsersAction), the worklist's part's among them
        SwingUtilities.invokeLater(() -> ConfirmationDialogs.confirmClose(mFrame, mPart.getClosingMetadata(), null,
                Messages.localize("SwitchUsersHandler.Logout.Dialog.Message"), Messages.localize("SwitchUsersHandler.Logout.Dialog.Title"),
                Messages.localize("SwitchUsersHandler.Logout.Dialog.ActionVerb"), true, true));
        final JButton send = StandInSession.findShowing(JButton.class, "Send Report and Log Out");
        SwingUtilities.invokeLater(send::doClick);
        // The sent dictation leaves the worklist, so the row count drops from two to one.
        StandInSession.waitFor(() -> table.getRowCount() == 1);
    }

    /** The screen of the dictation of the patient, opened with a double click on its row of the worklist. */
    private TranscriptionPanel open(final String patient) throws Exception {
        final JTable table = StandInSession.find((Container) mTabs.getComponentAt(0), JTable.class, null);
        // open expects the worklist to hold exactly two dictations before it clicks.
        StandInSession.waitFor(() -> table.getRowCount() == 2);
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getColumnCount(); column++) {
                    // The first cell whose text contains the patient's name marks the row to open.
                    if (String.valueOf(table.getValueAt(row, column)).contains(patient)) {
                        final java.awt.Rectangle cell = table.getCellRect(row, column, true);
                        // Pressed, released and clicked each carry a click count of 2, which the
                        // table takes as a double click two pixels inside the cell.
                        for (final int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                            table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false,
                                    MouseEvent.BUTTON1));
                        }
                        // Returning after the first match opens only one row.
                        return;
                    }
                }
            }
        });
        // The screen counts as open once a tab beyond the worklist exists and holds a
        // TranscriptionPanel.
        StandInSession.waitFor(() -> mTabs.getTabCount() > 1 && StandInSession.find(mTabs, TranscriptionPanel.class, null) != null);
        return StandInSession.find(mTabs, TranscriptionPanel.class, null);
    }

    /** The screen's editor, the text area that can be edited. */
    private static JTextArea textArea(final Container container, final boolean editable) {
        // The search is depth first and returns the first text area whose editable flag matches; a
        // branch is searched a second time to return what it found.
        for (final Component child : container.getComponents()) {
            if (child instanceof JTextArea && ((JTextArea) child).isEditable() == editable) {
                return (JTextArea) child;
            }
            if (child instanceof Container && textArea((Container) child, editable) != null) {
                return textArea((Container) child, editable);
            }
        }
        return null;
    }

    private static AbstractButton quickTextButton(final Container container) {
        // The button is recognised by its "Insert Quick Text" tooltip, searched depth first as for
        // the text area.
        for (final Component child : container.getComponents()) {
            if (child instanceof AbstractButton && "Insert Quick Text".equals(((AbstractButton) child).getToolTipText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container && quickTextButton((Container) child) != null) {
                return quickTextButton((Container) child);
            }
        }
        return null;
    }

    /** The texts of the labels of the screen. */
    private static List<String> labels(final Container container) {
        final List<String> texts = new ArrayList<>();
        // Label texts are collected depth first, in component order.
        for (final Component child : container.getComponents()) {
            if (child instanceof JLabel) {
                texts.add(((JLabel) child).getText());
            }
            if (child instanceof Container) {
                texts.addAll(labels((Container) child));
            }
        }
        return texts;
    }

    /** The words of the editor that a highlight marks. */
    private static List<String> marked(final JTextArea editor) {
        final List<String> words = new ArrayList<>();
        for (final Highlighter.Highlight mark : editor.getHighlighter().getHighlights()) {
            // Each highlight adds the text between its start and end offsets, so one marked word
            // gives one entry.
            words.add(editor.getText().substring(mark.getStartOffset(), mark.getEndOffset()));
        }
        return words;
    }

    private static XmlUser transcriptionist() {
        ObjectFactory factory = new ObjectFactory();
        XmlUser user = factory.createXmlUser();
        user.setUsername("transcriptionist");
        user.setPrivileges(factory.createXmlPrivileges());
        // The user holds only the transcription privilege and an empty set of sites.
        user.getPrivileges().getPrivilegeList().add(PrivilegeSet.TRANSCRIBE_REPORT);
        user.setSites(factory.createXmlAccessibleSites());
        return user;
    }
}
