/*
 * Drives the worklist features of a logged-in viewer through StandInSession, which each case opens
 * in try-with-resources with a user, a space-separated permission list and the files to serve, and
 * closes at the end. Swing work runs inside invokeAndWait so that it happens on the event thread.
 * StandInSession.waitFor polls from the test thread for results that arrive later: a refused
 * wavelet connection, a focused frame, a new tab, a closing question. Components are looked up
 * through StandInSession.find and findShowing, and the local enabledTextArea walks a container
 * tree for an editor that can be typed into.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDocViewerPreferences;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * What the radiologist's worklist offers its host (WorklistFeatureAdapter), logged in to the image server's stand-in
 * with the example orders: its panes in User Preferences, and the barcode scanner that it enables, whose scanned
 * accession opens the order's study (to the wavelet connection, as Read does), and the errors it reports, such as a
 * dictation system failing to start, under the server's name; an order that it makes current (WorkflowViewerSystem)
 * brings the viewer showing it to front. The transcriptionist's worklist
 * joins the session's closing questions with a transcription being typed.
 */
class WorklistHostTest {

    /**
     * The radiologist session used by cases that need no further permission: image viewing, the
     * reporting worklist and dictation, with the example orders and the worklist configuration.
     */
    private static StandInSession radiologist() throws Exception {
        return new StandInSession("radiologist", "view_image reporting_worklist dictate_report", "orders.yaml",
            "control/InteleWorklist.cfg");
    }

    @Test
    void userPreferencesHoldTheWorklistsDictationSystemPane() throws Exception {
        // This case grants view_scanned_documents on top of the permissions radiologist() gives,
        // so it opens its own session instead of calling that helper.
        try (StandInSession standIn = new StandInSession("radiologist", "view_image reporting_worklist dictate_report view_scanned_documents",
            "orders.yaml", "control/InteleWorklist.cfg")) {
            final List<String> panes = new ArrayList<String>();
            final ScannedDocViewerPreferences scannedDocs = new ScannedDocViewerPreferences(
                WorklistPreferenceUtils.getRoamingDocumentViewerSystemPreferences(standIn.session.getPreferenceRoot()));
            // A one-element array carries the value read on the event thread back to the test
            // thread, because a lambda can capture only effectively final locals.
            final boolean[] inverted = new boolean[1];
            SwingUtilities.invokeAndWait(() -> {
                // The stored Invert setting is made true before the model is built, then reset to
                // false at the end of the same event-thread block, so the session never keeps the
                // changed value.
                scannedDocs.setScannedDocViewerInvert(true);
                // Child 0 of the model's state is cast to the application group, and every pane
                // under it is recorded by name for the assertion below.
                final PreferenceGroup application = (PreferenceGroup) new UserPreferencesModel(standIn.session).getState().getChild(0);
                for (final Enumeration e = application.getChildren(); e.hasMoreElements();) {
                    final PreferencePane pane = (PreferencePane) e.nextElement();
                    panes.add(pane.getName());
                    // OK in User Preferences saves the Document Viewer pane, shown or not, as the dialog made it
                    if (pane.getName().equals("Document Viewer")) {
                        // The pane is built and saved without the user touching it; the value read
                        // back after this must still be true, so saving an untouched pane cannot
                        // overwrite the stored setting.
                        pane.getComponent();
                        pane.save();
                    }
                }
                inverted[0] = scannedDocs.isScannedDocViewerInverted();
                scannedDocs.setScannedDocViewerInvert(false);
            });
            assertTrue(panes.contains("Dictation System"), panes.toString());
            assertTrue(inverted[0], "a pane not shown keeps the stored Invert colors");
            // a template's Dictation System pane writes where the user's preferences read the dictation system
            final PreferenceNodeInterface template = GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap());
            SwingUtilities.invokeAndWait(() -> {
                // Each menu handler is cast to HelpView and asked for its GENERAL preference pages
                // built on the template; only the pane named Dictation System has its checkbox
                // ticked and is saved.
                for (final Iterator views = standIn.frame().getMenuManager().getHandlers().iterator(); views.hasNext();) {
                    for (final Iterator it = ((HelpView) views.next()).getPreferencePages(CategoryKeys.GENERAL, template).iterator(); it.hasNext();) {
                        final PreferencePane pane = (PreferencePane) it.next();
                        if (pane.getName().equals("Dictation System")) {
                            StandInSession.find((Container) pane.getComponent(), JCheckBox.class, "Use audible recording indicator").setSelected(true);
                            pane.save();
                        }
                    }
                }
            });
            // The setting is read back through the same accessor the user's preferences use, so a
            // pane writing under any other key fails this check.
            assertTrue(DictationSystemPreferences.getBeepBeforeRecording(WorklistPreferenceUtils.getDictationSystemPreferences(template)));
        }
    }

    @Test
    void aDictationSystemFailingAtLoginIsToldUnderTheServersName() throws Exception {
        // A user name made unique with nanoTime gives a preference node that no earlier run has
        // used; the finally removes that node again.
        final String user = "dictating" + System.nanoTime();
        // The dictation system is stored for the user before logging in, so the session meets it
        // during login and reports the failure in a dialog.
        UserPreferenceUtilities.getUserNode(user).node("DictationSystem").put("Current Dictation System", "Multi-Method Reporting");
        try (StandInSession standIn = new StandInSession(user, "view_image reporting_worklist", "orders.yaml", "control/InteleWorklist.cfg")) {
            // The showing option pane's enclosing window is the message dialog, and its title must
            // carry the server's name, localhost here.
            final Dialog message = (Dialog) SwingUtilities.getWindowAncestor(StandInSession.findShowing(JOptionPane.class, null));
            assertEquals("Worklist - localhost", message.getTitle());
            // The dialog is disposed on the event thread, as Swing requires, before the session is
            // closed.
            SwingUtilities.invokeAndWait(message::dispose);
        } finally {
            UserPreferenceUtilities.getUserNode(user).removeNode();
        }
    }

    @Test
    void aScannedAccessionOpensItsOrdersStudy() throws Exception {
        try (StandInSession standIn = radiologist()) {
            OpenStudyTest.copyStudies(standIn);
            // The error log is cleared on the event thread first, so messages left by the
            // session's start are not mixed with those the scan produces.
            SwingUtilities.invokeAndWait(() -> ErrorLogger.getInstance().clearMessages());
            // a scanner types Ctrl+G, the accession number and Ctrl+G, faster than a hand
            SwingUtilities.invokeAndWait(() -> {
                final Viewer frame = standIn.frame();
                // Every event carries the same timestamp, so the keystrokes arrive with no gap
                // between them.
                final long now = System.currentTimeMillis();
                // The Ctrl+G press is followed by the KEY_TYPED of character 7, the control
                // character Ctrl+G produces, as a keyboard sends both.
                frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, now, KeyEvent.CTRL_MASK, KeyEvent.VK_G, 'g'));
                frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, (char) 7));
                for (final char c : "A1001".toCharArray()) {
                    frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, c));
                }
                // A second Ctrl+G press ends the accession; only the press is sent this time, with
                // no typed character after it.
                frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, now, KeyEvent.CTRL_MASK, KeyEvent.VK_G, 'g'));
            });
            OpenStudyTest.waitForRefusedWaveletConnection();
        }
    }

    @Test
    void makingAnOrderOpenInAViewerCurrentBringsThatViewerToFront() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            final UniversalWorkflowItemId order = new UniversalWorkflowItemId("A1001", "P1001");
            final JFrame other = new JFrame("Other");
            try {
                SwingUtilities.invokeAndWait(() -> {
                    // Associating the order with the frame's load manager makes this frame the
                    // viewer that shows it.
                    standIn.frame().getLoadManager().associateWorkflowItem(order, new LoadContext(LoadRequestType.LOAD_IN_CURRENT));
                    other.setSize(200, 200);
                    other.setVisible(true);
                    // A second window is brought to front and given focus first, so focus can
                    // return to the viewer frame only through makeCurrent.
                    other.toFront();
                    other.requestFocus();
                });
                StandInSession.waitFor(() -> other.isFocused());
                // as a double click on the order in the worklist asks it
                SwingUtilities.invokeAndWait(() -> new WorkflowViewerSystem(standIn.session).makeCurrent(order));
                StandInSession.waitFor(() -> standIn.frame().isFocused());
            } finally {
                // The extra window is disposed in finally, so a failed wait does not leave it
                // open.
                SwingUtilities.invokeAndWait(other::dispose);
            }
        }
    }

    @Test
    void aTranscriptionBeingTypedIsAClosingQuestion() throws Exception {
        try (StandInSession standIn = new StandInSession("transcriptionist", "transcribe_report reserve_transcriptionist_worklist_item",
            "orders.yaml", "control/TranscriptionistWorklist.cfg", "audio/A1004-1.mp3")) {
            // The table is looked up inside the Transcriptionist Worklist tab of the search
            // frame's tabbed pane.
            final JTabbedPane tabs = StandInSession.find(standIn.session.getSearchFrame(), JTabbedPane.class, null);
            final JTable table = StandInSession.find((Container) tabs.getComponentAt(tabs.indexOfTab("Transcriptionist Worklist")), JTable.class, null);
            // Rows come from the example orders and may arrive after the frame shows, so the click
            // waits for at least one.
            StandInSession.waitFor(() -> table.getRowCount() > 0);
            // The tab count before the click lets the wait after it detect the tab that opening
            // the item adds.
            final int tabCount = tabs.getTabCount();
            SwingUtilities.invokeAndWait(() -> {
                table.setRowSelectionInterval(0, 0);
                final Rectangle row = table.getCellRect(0, 2, true);
                // A synthetic MOUSE_CLICKED with a click count of 2, two pixels inside the cell at
                // row 0, column 2, acts as the double click that opens the selected item.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, row.x + 2, row.y + 2, 2, false, MouseEvent.BUTTON1));
            });
            StandInSession.waitFor(() -> tabs.getTabCount() > tabCount);
            // typed once the editor is enabled
            StandInSession.waitFor(() -> {
                // The newest tab is the one the double click added; its text area may still be
                // disabled, and then nothing is typed on this poll.
                final JTextArea editor = enabledTextArea((Container) tabs.getComponentAt(tabs.getTabCount() - 1));
                if (editor != null) {
                    SwingUtilities.invokeAndWait(() -> editor.setText("Lungs clear."));
                }
                // The condition holds once the session has any closing question, which typing into
                // the transcription is expected to add.
                return !standIn.session.getClosingMetadata().isEmpty();
            });
        }
    }

    /**
     * Searches depth first in component order and returns the first text area that is both
     * editable and enabled, or null when the tree has none.
     */
    private static JTextArea enabledTextArea(final Container container) {
        for (final Component child : container.getComponents()) {
            if (child instanceof JTextArea && ((JTextArea) child).isEditable() && child.isEnabled()) {
                return (JTextArea) child;
            }
            final JTextArea found = child instanceof Container ? enabledTextArea((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
